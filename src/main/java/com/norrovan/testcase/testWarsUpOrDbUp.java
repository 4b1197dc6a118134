/*
 * Clears the logs of the xup, dea, dbworker and cloudcontrol modules on the host at xpushIp, using
 * the harness built for the "test" environment.
 */
package com.norrovan.testcase;

import com.norrovan.struct.X3Enum;
import com.norrovan.x3.X3TestForXif;

import java.text.SimpleDateFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

public class testWarsUpOrDbUp extends X3TestForXif{
	private static final String env="test";
	private SimpleDateFormat format = new SimpleDateFormat("hh-mm-ss");
	public testWarsUpOrDbUp() throws Exception {
		super(env,true);
		
	}
	  /** 
     * 通过testName来获取测试用例名字 
     */  
    @Rule  
    public TestName testCaseName = new TestName();  
  
    /**
     * No assertions are made, so this passes unless one of the clearLogByModule calls throws.
     */
    @Test
	public void testXup() throws Exception {
    	this.logOperation.clearLogByModule(X3Enum.xup, xpushIp);
    	this.logOperation.clearLogByModule(X3Enum.dea, xpushIp);
    	this.logOperation.clearLogByModule(X3Enum.dbworker, xpushIp);
    	this.logOperation.clearLogByModule(X3Enum.cloudcontrol, xpushIp);
    }

}
