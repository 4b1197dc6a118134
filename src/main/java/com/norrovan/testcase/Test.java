/*
 * Runs a manual check sequence against the test environment. It loads properties through X3Test,
 * sends one push to the configured push address, then registers a mobile user and looks up an
 * organization id over an HttpCommon built from the ciaProxyIp and ciaProxyPort properties.
 */
package com.norrovan.testcase;

import com.norrovan.cia.CiaOperCommon;
import com.norrovan.pub.HttpCommon;
import com.norrovan.x3.X3Test;
import com.norrovan.x3.XpushOperCommon;

import java.util.Properties;

public class Test {
	
	public static void main(String[] args) throws Exception {
		String env = "test";
		X3Test x3Test = new X3Test(env);
		Properties sysPro = x3Test.getSysPro();
		System.out.println(sysPro.get("xpushIp"));
		XpushOperCommon x3oper = new XpushOperCommon(env, true);
		x3oper.push("jctestclouddemo011", "90000005534", "7", sysPro.getProperty("xpushIp"));
		// parseInt throws if the ciaProxyPort property is missing or not numeric.
		HttpCommon httpCommonForProxy = new HttpCommon(sysPro.getProperty("ciaProxyIp"), Integer.parseInt(sysPro.getProperty("ciaProxyPort")));
		CiaOperCommon ciaOper = new CiaOperCommon(httpCommonForProxy);
		// Return values are discarded, so results show only in the console output.
		ciaOper.registerMobileUser("13800000000", "YOUR_PASSWORD", "YOUR_APP_KEY", "YOUR_APP_SECRET");
		ciaOper.getOrgIdByOrgAccount("jctestclouddemo011", "YOUR_APP_KEY", "YOUR_APP_SECRET");
	} 
}
