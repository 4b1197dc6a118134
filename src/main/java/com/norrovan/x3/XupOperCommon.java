/*
 * Sets the recycle columns of an apps row, found by name, in the x3interface database on a given
 * host.
 */
package com.norrovan.x3;

public class XupOperCommon extends X3Test {

	public XupOperCommon(String env, boolean debug) throws Exception {
		super(env, debug);
	}

	//设置droplet的回收类型和是否可回收
	public void setRecycle_enable(String org, String ip, String recycleType, String enable) throws Exception {
		// recycleType is quoted but enable is inserted as it is, so it must be a SQL literal such
		// as true; if no row matches, nothing is updated.
		update(dbForInterface(ip, dbUsernameForinterface, dbPasswordForinterface), "update apps set recycle_type='"
				+ recycleType + "', recycle_enable=" + enable + " where name='" + org + "'");
	}
}
