/*
 * JUnit 4 tests that run against the "test" environment and check the codes that userFire and
 * syncuser return for one org account's droplet in a given state, along with the state that
 * follows. Before each test, setUp prepares the push environment with the shared sqlWhere filter.
 * Each test may then pass a JSON flag change to testPrePushEnvirPre and may rewrite
 * x3RequestFromSet and restart the module. It then resolves the org id, pushes the app ids and
 * drives the droplet to STOPPED, STARTED or SUSPENDED with runSpec before making the call under
 * test. After each test, tearDown saves the log under a timestamped name and then calls
 * revertConf.
 */
package com.norrovan.testcase;

import com.norrovan.x3.X3TestForXif;
import com.norrovan.x3.XpushOperCommon;
import com.norrovan.x3.XstateOperCommon;
import com.norrovan.x3.XupOperCommon;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

public class TestXstateForTestEnv extends X3TestForXif{
	/**
	 * Passed to super and to all three helpers, so every helper targets the same environment as
	 * the inherited harness.
	 */
	private static final String env="test";
	/**
	 * Uses a 12-hour clock, so a test at 14:05:09 and one at 02:05:09 both get the suffix
	 * "02-05-09"; it only separates runs within a short span.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("hh-mm-ss");
	/**
	 * Used only by setUp; the tests pass an empty string in this position instead.
	 */
	private static String sqlWhere="like '%'";
	private XpushOperCommon xpushOper=null;
	private XupOperCommon xupOper=null;
	private XstateOperCommon xstateOperCommon=null;
	
	/**
	 * Any exception from super or from a helper constructor propagates, and JUnit then reports
	 * each test as failed at instantiation.
	 */
	public TestXstateForTestEnv() throws Exception {
		super(env,true);
		this.xpushOper=new XpushOperCommon(env, false);
		this.xupOper=new XupOperCommon(env, false);
		this.xstateOperCommon=new XstateOperCommon(env, false);
		
	}
	  /** 
     * 通过testName来获取测试用例名字 
     */  
    @Rule  
    public TestName testCaseName = new TestName();  
    /** 
     * 在测试类的所有测试方法之前执行 
     * @throws java.lang.Exception 
     */  
    @BeforeClass  
    public static void setUpBeforeClass() throws Exception {  
        System.out.println("******setUpBeforeClass**************");  
    }  
  
    /** 
     * 在测试类的所有测试方法之后执行 
     * @throws java.lang.Exception 
     */    
    @AfterClass  
    public static void tearDownAfterClass() throws Exception {  
        System.out.println("******tearDownAfterClass**************");  
    }  
  
    /** 
     * 在每个测试方法之前执行 
     * @throws java.lang.Exception 
     */  
    @Before  
    public void setUp() throws Exception {  
        System.out.println("******setUp**************");  
        Date date=new Date();
		// testUserFireStopped run at 14:05:09 becomes "testUserFireStopped02-05-09"; tearDown
		// builds its own name from a new Date, so the two names can differ by seconds.
		String testName=this.testCaseName.getMethodName()+format.format(date);
		System.out.println("*********"+testName+"***********");
        // Runs before every test with empty alter and check strings and the flag pattern
        // true,false,true, giving each test the same baseline before it applies its own flags.
        this.xpushOper.testPrePushEnvirPre("","", sqlWhere, true,false,true);
    }  
  
    /** 
     * 在每个测试方法之后执行 
     * @throws java.lang.Exception 
     */  
    @After  
    public void tearDown() throws Exception {  
    	 	Date date=new Date(); 
			String testName=this.testCaseName.getMethodName()+format.format(date);
			System.out.println("*********************************["+testName+"]tearDown***************************************");
			// The log is saved before revertConf so it is captured first; @After runs even when
			// the test fails or times out.
			this.xpushOper.saveLog(testName);
	        confOperCommon.revertConf();
    } 
    
    /**
     * 250*1000 = 250000 ms, so JUnit fails the test after 250 seconds.
     */
    @Test(timeout=250*1000)
	public void testUserFireStopped() throws SQLException, Exception {
    	// Both pre-push flags are turned off, and checkStr is passed with the alter string; the
    	// flag pattern false,true,false differs from the one setUp uses.
    	String alterString="{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false}";
		String checkStr="dispatchPrePushEnabled=false";
    	this.xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false,true,false);
		String org_account="jctestclouddemo011";
    	String appIds = "15,1037";
    	String orgId=this.ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
    	// Assert.fail throws an AssertionError, so push is never reached with a null org id.
    	if(orgId==null){
    		Assert.fail(org_account+" of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");
    	}
    	this.xpushOper.push(org_account, orgId,appIds,xpushIp);
    	// The xpush log must show STOPPED before userFire is tried.
    	this.xpushOper.verifyDropletByXpushLog(org_account, "STOPPED");
    	// userFire on the stopped droplet must return 903, and the droplet must then read STARTED.
    	Assert.assertEquals(this.xpushOper.userFire(org_account, "finance"), 903);
    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
    	
    }
	
	    @Test(timeout=250*1000)
		public void testUserFireNotExistDroplet() throws SQLException, Exception {
			String org_account="jctestclouddemo018";
			// No push happens in this test, and userFire with an empty second argument must return
			// 902.
			Assert.assertEquals(this.xpushOper.userFire(org_account, ""), 902);
	    }
		
		    @Test(timeout=250*1000)
			public void testUserFireRestarting() throws SQLException, Exception {
		    	String alterString="{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
				String checkStr="reviveTimeoutRestartEnabled=true";
		    	this.xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false,true,false);
		    	String org_account="jctestclouddemo018";
		    	String appIds = "15,59";
		    	String orgId=this.ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		    	if(orgId==null){
		    		Assert.fail(org_account+" of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");
		    	}
		    	this.xpushOper.push(org_account, orgId,appIds,xpushIp);
		    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		    	// runSpec returns the response text; for "jctestclouddemo018" it must contain
		    	// "jctestclouddemo018 restart OK".
		    	String response=this.xpushOper.runSpec(org_account, "restart", xpushIp);
		    	Assert.assertEquals(response.contains(org_account+" restart OK"), true);
		    	Assert.assertEquals(this.xpushOper.userFire(org_account, "finance"), 903);
		    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
		    	
		    }
	
	    @Test(timeout=250*1000)
		public void testUserFireSuspend() throws SQLException, Exception {
	    	String alterString="{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
			String checkStr="reviveTimeoutRestartEnabled=true";
			this.xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false,true,false);
	    	String org_account="jctestclouddemo021";
	    	String appIds = "15,59";
	    	String orgId=this.ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
	    	if(orgId==null){
	    		Assert.fail(org_account+" of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");
	    	}
	    	this.xpushOper.push(org_account, orgId,appIds,xpushIp);
	    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
	    	this.xpushOper.runSpec(org_account, "restart", xpushIp);
	    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
	    	// A second call in the middle of the test, with empty strings and the same true-last
	    	// flag pattern as setUp, made before the droplet is suspended.
	    	this.xpushOper.testPrePushEnvirPre("","", "", false,false,true);
	    	this.xpushOper.runSpec(org_account, "suspend", xpushIp);
	    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "SUSPENDED");
	    	// Suspended droplet: userFire must return 901, compared with 903 for the stopped and
	    	// restarted cases, and the droplet must then read STARTED.
	    	Assert.assertEquals(this.xpushOper.userFire(org_account, "finance"), 901);
	    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
	    	
	    }
	    
	    /**
	     * 600*1000 ms = 600 seconds, longer than the userFire tests because of the config change
	     * and module restart.
	     */
	    @Test(timeout=600*1000)
		public void testSyncuserNotFireSuspend() throws SQLException, Exception {
	        String alterString="{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
			String checkStr="reviveTimeoutRestartEnabled=true";
			this.xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false,true,false);
			String key="x3RequestFromSet";
			String configKey="xup";
			// The concatenation yields x3RequestFromSet=[\""xup"\",\""userMessageSync"\"], with
			// the layers of quotes and backslashes kept as written.
			String alterValue=key+"=[\\\""+"\""+configKey+"\""+"\\\",\\\""+"\""+"userMessageSync"+"\"\\\"]";
			// Key followed by .*, so the pattern is not tied to whatever value the key currently
			// holds.
			String sourceValue=key+"=.*";
			this.xstateOperCommon.alterConfig(sourceValue, alterValue);
	        // restartModule must return true; otherwise the test stops here, before anything is
	        // pushed.
	        Assert.assertEquals(this.xstateOperCommon.restartModule(),true);
	    	String org_account="jctestclouddemo021";
	    	String appIds = "15,59";
	    	String orgId=this.ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
	    	if(orgId==null){
	    		Assert.fail(org_account+" of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");
	    	}
	    	this.xpushOper.push(org_account, orgId,appIds,xpushIp);
	    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
	    	this.xpushOper.runSpec(org_account, "restart", xpushIp);
	    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
	    	this.xpushOper.testPrePushEnvirPre("","", "", false,false,true);
	    	this.xpushOper.runSpec(org_account, "suspend", xpushIp);
	    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "SUSPENDED");
	    	// syncuser is called with "xup", the same name written into x3RequestFromSet, and must
	    	// return 901.
	    	Assert.assertEquals(this.xpushOper.syncuser(org_account, configKey), 901);
	    	// Waits 2 seconds before reading the apps table; the test then expects the droplet to
	    	// still read SUSPENDED.
	    	Thread.sleep(2000);
	    	this.xpushOper.verifyDropletByTableApps(org_account, "SUSPENDED");
	    	
	    }
	    
	    @Test(timeout=600*1000)
		public void testSyncuserFireStopped() throws SQLException, Exception {
	    	String alterString="{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
			String checkStr="reviveTimeoutRestartEnabled=true";
			this.xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false,true,false);
			String key="x3RequestFromSet";
			String configKey="xup";
			// Differs from configKey ("xup") in x3RequestFromSet, so syncuser is called under a
			// name the rewritten value does not contain.
			String configKeyDiff="xpush";
			String alterValue=key+"=[\\\""+"\""+configKey+"\""+"\\\",\\\""+"\""+"userMessageSync"+"\"\\\"]";
			String sourceValue=key+"=.*";
			this.xstateOperCommon.alterConfig(sourceValue, alterValue);
	        Assert.assertEquals(this.xstateOperCommon.restartModule(),true);
	    	String org_account="jctestclouddemo021";
	    	String appIds = "15,59";
	    	String orgId=this.ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
	    	if(orgId==null){
	    		Assert.fail(org_account+" of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");
	    	}
	    	this.xpushOper.push(org_account, orgId,appIds,xpushIp);
	    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
	    	// With "xpush" on a stopped droplet, syncuser must return 903; the xstate log must
	    	// then mention the account, and the xpush log must show RESTARTING before the droplet
	    	// reads STARTED.
	    	Assert.assertEquals(this.xpushOper.syncuser(org_account, configKeyDiff), 903);
	    	this.xstateOperCommon.verifyDropletByXstateLog(org_account);
	    	this.xpushOper.verifyDropletByXpushLog(org_account, "RESTARTING");
	    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
	    	
	    }
	    
	    @Test(timeout=600*1000)
		public void testSyncuserFireSuspend() throws SQLException, Exception {
	    	String alterString="{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
			String checkStr="reviveTimeoutRestartEnabled=true";
			this.xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false,true,false);
			String key="x3RequestFromSet";
			String configKey="xup";
			String configKeyDiff="xpush";
			String alterValue=key+"=[\\\""+"\""+configKey+"\""+"\\\",\\\""+"\""+"userMessageSync"+"\"\\\"]";
			String sourceValue=key+"=.*";
			this.xstateOperCommon.alterConfig(sourceValue, alterValue);
	        Assert.assertEquals(this.xstateOperCommon.restartModule(),true);
	    	String org_account="jctestclouddemo021";
	    	String appIds = "15,59";
	    	String orgId=this.ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
	    	if(orgId==null){
	    		Assert.fail(org_account+" of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");
	    	}
	    	this.xpushOper.push(org_account, orgId,appIds,xpushIp);
	    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
	    	this.xpushOper.runSpec(org_account, "restart", xpushIp);
	    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
	    	this.xpushOper.testPrePushEnvirPre("","", "", false,false,true);
	    	this.xpushOper.runSpec(org_account, "suspend", xpushIp);
	    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "SUSPENDED");
	    	// On a suspended droplet the same "xpush" call must return 901, and the xpush log must
	    	// show REVIVING rather than RESTARTING before the droplet reads STARTED.
	    	Assert.assertEquals(this.xpushOper.syncuser(org_account, configKeyDiff), 901);
	    	this.xstateOperCommon.verifyDropletByXstateLog(org_account);
	    	this.xpushOper.verifyDropletByXpushLog(org_account, "REVIVING");
	    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
	    	
	    }
	    
	    @Test(timeout=600*1000)
		public void testSyncuserNotFireStopped() throws SQLException, Exception {
	    	String alterString="{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
			String checkStr="reviveTimeoutRestartEnabled=true";
			this.xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false,true,false);
			String key="x3RequestFromSet";
			String configKey="xup";
			String alterValue=key+"=[\\\""+"\""+configKey+"\""+"\\\",\\\""+"\""+"userMessageSync"+"\"\\\"]";
			String sourceValue=key+"=.*";
			this.xstateOperCommon.alterConfig(sourceValue, alterValue);
	        Assert.assertEquals(this.xstateOperCommon.restartModule(),true);
	    	String org_account="jctestclouddemo021";
	    	String appIds = "15,59";
	    	String orgId=this.ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
	    	if(orgId==null){
	    		Assert.fail(org_account+" of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");
	    	}
	    	this.xpushOper.push(org_account, orgId,appIds,xpushIp);
	    	this.xpushOper.verifyDropletState(xpushIp,  dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
	    	// Same "xup" name as in testSyncuserNotFireSuspend, but on a stopped droplet: the call
	    	// must return 903, and after 2 seconds the apps table must still read STOPPED.
	    	Assert.assertEquals(this.xpushOper.syncuser(org_account, configKey), 903);
	    	Thread.sleep(2000);
	    	this.xpushOper.verifyDropletByTableApps(org_account, "STOPPED");
	    	
	    }


}
