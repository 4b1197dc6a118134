/*
 * Plain mutable holder for a user name, password, app name and database name, with a getter and
 * setter for each and no checks.
 */
package com.norrovan.utils;

public class Config {
	private String userName;
	private String passWord;
	private String appName;
	private String dbName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
}
