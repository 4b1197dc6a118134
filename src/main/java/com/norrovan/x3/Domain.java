/*
 * Carries the dbname read from an apps row; it is set once and has no setter.
 */
package com.norrovan.x3;

public class Domain {
	private String dbname;

	public Domain(String dbname) {
		this.dbname = dbname;
	}

	public String getDbname() {
		return dbname;
	}
}
