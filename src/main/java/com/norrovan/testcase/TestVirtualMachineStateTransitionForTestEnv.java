/*
 * Drives the droplet lifecycle in the test environment end to end through JUnit 4. Each test
 * writes a configuration change with testPrePushEnvirPre, resolves its own account's org id,
 * pushes two apps, then issues restart, stop, suspend, revive or recycle through runSpec and
 * checks the outcome. Outcomes are read three ways: the response text of runSpec, the xpush log
 * through verifyDropletByXpushLog, and the database state through verifyDropletState with the
 * inherited interface credentials. setUp prepares the environment before each test, and tearDown
 * saves a log named after the test and reverts the configuration. Every test uses a different
 * account, so no test relies on the droplet state another test left behind.
 */
package com.norrovan.testcase;

import com.norrovan.x3.X3TestForXif;
import com.norrovan.x3.XpushOperCommon;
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

/**
 * Extends X3TestForXif, which supplies the fields the tests use without declaring them here:
 * ciaOper, confOperCommon, appKey, appSecret, xpushIp and the two interface database credentials.
 * JUnit 4 builds a fresh instance for every test method, so the constructor and the super
 * constructor run once per test, and no instance field carries state from one test into the next.
 */
public class TestVirtualMachineStateTransitionForTestEnv  extends X3TestForXif{
	/**
	 * Environment key handed to the super constructor and to both helper objects, so the base
	 * class and the helpers are all set up for the same environment.
	 */
	private static final String env ="test";
	/**
	 * Pattern for the suffix appended to the test name in setUp and tearDown. hh is the 12-hour
	 * clock, so testStopToRecycle logged at 14:05:09 becomes testStopToRecycle02-05-09, and a run
	 * at 02:05:09 gives the same suffix.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("hh-mm-ss");
	/**
	 * SQL LIKE fragment whose lone % wildcard matches any non-null string. Only setUp passes it;
	 * every test's own preparation call passes an empty string in that position instead.
	 */
	private static String sqlWhere="like '%'";
	/**
	 * Set in the constructor. Every push, runSpec, state check, environment preparation and log
	 * save in this class goes through this object.
	 */
	private XpushOperCommon xpushOper = null;
	/**
	 * Set in the constructor and used only to mark a droplet as recyclable or not before a recycle
	 * operation.
	 */
	private XupOperCommon xupOper = null;
	
	/**
	 * Builds the base class for the test environment with true as its second argument, then the
	 * two helpers with false. The flags are only passed on here, so their meaning lies in those
	 * constructors.
	 */
	public TestVirtualMachineStateTransitionForTestEnv()throws Exception {
		super(env,true);
		xpushOper = new XpushOperCommon(env,false);
		xupOper = new XupOperCommon(env,false);
	}
	
	@Rule
    public TestName testCaseName = new TestName();
	/**
	 * Static and run once, before any instance exists, so it can use none of the instance helpers;
	 * it only prints a banner.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		System.out.println("******setUpBeforeClass**************");
	}

	/**
	 * Runs once after the last test of the class and only prints a banner; per-test cleanup lives
	 * in tearDown.
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		System.out.println("******tearDownAfterClass**************");
	}

	/**
	 * Runs before every test method and outside the 250-second limit, which in JUnit 4 applies
	 * only to the test method itself.
	 */
	@Before
	public void setUp() throws Exception {
		System.out.println("******setUp**************");
		Date date = new Date();   
		// This timestamp is taken separately from the one in tearDown, so the two printed names
		// usually differ by the test's running time. The saved log uses tearDown's value.
		String testName = testCaseName.getMethodName() + format.format(date);
		System.out.println("*********" + testName + "***********");

		// Common preparation with an empty alteration and check string, the class-wide SQL
		// fragment and flags true, false, true. Each test then makes its own call carrying its
		// configuration JSON, and this call always comes first.
		xpushOper.testPrePushEnvirPre("","", sqlWhere, true, false,true);
	}

	@After
	public void tearDown() throws Exception {
		Date date = new Date();   
		String testName = testCaseName.getMethodName() + format.format(date);
		System.out.println("*********************************[" + testName + "]tearDown***************************************");
		// saveLog runs before revertConf. If saveLog throws, revertConf is skipped, and the
		// configuration set by the test's alteration string stays in place for the next test.
		xpushOper.saveLog(testName);
		//恢复接口
		confOperCommon.revertConf();
	}

	
	/**
	 * The timeout is in milliseconds, so 250000 means 4 minutes 10 seconds. JUnit 4 runs the
	 * method in its own thread and fails it if it has not returned by then; every test in the
	 * class uses the same limit.
	 */
	@Test(timeout = 250000L)
	public void testPushStartedToStopped() throws SQLException, Exception {
		// Configuration change sent as JSON. The check string repeats one of its keys as
		// key=value, here dispatchPrePushEnabled=false; the revive tests and every later test
		// check reviveTimeoutRestartEnabled instead.
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false}";
		String checkStr = "dispatchPrePushEnabled=false";
		// Passes an empty SQL fragment and flags false, true, false, unlike setUp's call. Each
		// test makes this call before touching its account, so the configuration is in place when
		// push runs.
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		/*
		 * 从stopped下发，然后走状态转换：STOPPED --> STARTED（该状态下可以执行restart） --> STOPPED（然后正常执行stop）
		 */
		String org_account = "jctestclouddemo010";
        // Comma-separated list of two application ids. The same string goes to push and to each
        // verifyDropletState, so the database checks cover exactly the apps that were pushed.
        String appIds = "15,59";
        // Resolves the account to its org id using the inherited app key and secret; push needs
        // this id.
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        // Assert.fail throws AssertionError, so a null id ends the test here and push never
        // receives null.
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        // A fresh push is expected to leave the droplet STOPPED, and the next line confirms this
        // before any operation is issued.
        xpushOper.push(org_account, orgId, appIds, xpushIp);
        // verifyDropletState receives the inherited interface database credentials and the app id
        // list. verifyDropletByXpushLog, used in other tests, receives only the account and the
        // expected state.
        xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		// The response of runSpec is discarded here, so success is judged only by the state check
		// that follows.
		xpushOper.runSpec(org_account, "restart", xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
		//在验证STARTED之后可以执行stop
		xpushOper.runSpec(org_account, "stop", xpushIp);
		// Closes the STOPPED, STARTED, STOPPED cycle. A stop that did not take effect fails at
		// this check rather than at the runSpec call.
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
	}
	
	@Test(timeout = 250000L)
	public void testPushStoppedToSuspend() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false}";
		String checkStr = "dispatchPrePushEnabled=false";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		/*
		 * 从stopped下发，只检查xpush日志，执行suspend操作，返回消息包含suspend failed. <账号> is STOPPED，也就是说无法执行此操作
		 */
		String org_account = "jctestclouddemo011";
        String appIds = "15,1037";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        // Unlike the first test, this one reads STOPPED only from the xpush log, without a
        // database check.
        xpushOper.verifyDropletByXpushLog(org_account, "STOPPED");
		String response = xpushOper.runSpec(org_account, "suspend", xpushIp);
		// contains is a substring test, so the response may carry other text around the refusal,
		// as long as it includes the account name followed by is STOPPED.
		Assert.assertEquals(response.contains("suspend failed. " + org_account + " is STOPPED"), true); 

	}
	@Test(timeout = 250000L)
	public void testPushStoppedToRevive() throws SQLException, Exception {
		// Adds reviveTimeoutRestartEnabled=false to the JSON. With the flag false, the revive
		// tests expect to find REVIVING after the failed revive, while
		// testPushStoppedToReviveTimeoutRestartEnabled sets it true and also expects RESTARTING.
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":false}";
		String checkStr = "reviveTimeoutRestartEnabled=false";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		/*
		 *  从stopped下发，不做状态检查，执行revive操作，返回消息为500 Internal Server Error ，将droplet状态置为reviving
		 */
		String org_account = "jctestclouddemo012";
        String appIds = "59,1037";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletByXpushLog(org_account, "STOPPED");
		String response = xpushOper.runSpec(org_account, "revive", xpushIp);
		// The revive call must report the 500 error, and the log must still show REVIVING
		// afterwards, so the error response and the state change are asserted separately.
		Assert.assertEquals(response.contains(org_account + " failed. 500 Internal Server Error"), true); 
		//验证xpush日志revive
		xpushOper.verifyDropletByXpushLog(org_account, "REVIVING");

	}
	@Test(timeout = 250000L)
	public void testRevivingToStop() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":false}";
		String checkStr = "reviveTimeoutRestartEnabled=false";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		/*
		 *  从stopped下发，不做状态检查，执行revive操作，返回消息为500 Internal Server Error ，，将droplet状态置为reviving。执行stop操作，正常进行stop的操作并返回OK。
		 */
		String org_account = "jctestclouddemo013";
        String appIds = "59,1037";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        // STOPPED is read from the log here, because the revive that follows is also checked only
        // through the log.
        xpushOper.verifyDropletByXpushLog(org_account, "STOPPED");
		String response = xpushOper.runSpec(org_account, "revive", xpushIp);
		Assert.assertEquals(response.contains(org_account + " failed. 500 Internal Server Error"), true); 
		//验证xpush日志revive
		xpushOper.verifyDropletByXpushLog(org_account, "REVIVING");
		//验证stop正常下发

		response = xpushOper.runSpec(org_account, "stop", xpushIp);
		// stop is accepted from REVIVING. Only the response text is checked; the database state
		// after the stop is not verified.
		Assert.assertEquals(response.contains(org_account + " stop OK"), true); 

	}
	@Test(timeout = 250000L)
	public void testRevivingToSuspend() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":false}";
		String checkStr = "reviveTimeoutRestartEnabled=false";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		/*
		 *  从stopped下发，不做状态检查，执行revive操作，返回消息为500 Internal Server Error ，将droplet状态置为reviving。suspend操作返回suspend failed. <账号> is REVIVING
		 */
		String org_account = "jctestclouddemo014";
        String appIds = "1037,7";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletByXpushLog(org_account, "STOPPED");
		String response = xpushOper.runSpec(org_account, "revive", xpushIp);
		Assert.assertEquals(response.contains(org_account + " failed. 500 Internal Server Error"), true); 
		//验证xpush日志revive
		xpushOper.verifyDropletByXpushLog(org_account, "REVIVING");
		//验证suspend不正常执行
		response = xpushOper.runSpec(org_account, "suspend", xpushIp);
		// suspend is refused from REVIVING just as it is from STOPPED in testPushStoppedToSuspend;
		// the expected text names REVIVING as the blocking state.
		Assert.assertEquals(response.contains("suspend failed. " + org_account + " is REVIVING"), true); 
	}
	@Test(timeout = 250000L)
	public void testRevivingToRestart() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":false}";
		String checkStr = "reviveTimeoutRestartEnabled=false";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		/*
		 *  从stopped下发，不做状态检查，执行revive操作，返回消息为500 Internal Server Error ，将droplet状态置为reviving。
		 *  执行restart操作，正常进行restart的操作并返回OK
		 */
		String org_account = "jctestclouddemo015";
        String appIds = "59,1037";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletByXpushLog(org_account, "STOPPED");
		String response = xpushOper.runSpec(org_account, "revive", xpushIp);
		Assert.assertEquals(response.contains(org_account + " failed. 500 Internal Server Error"), true); 
		//验证xpush日志revive
		xpushOper.verifyDropletByXpushLog(org_account, "REVIVING");
		//验证restart正常执行
		response = xpushOper.runSpec(org_account, "restart", xpushIp);
		// restart from REVIVING is confirmed by the response text alone, with no log or database
		// check after it.
		Assert.assertEquals(response.contains(org_account + " restart OK"), true); 

	}
	
	@Test(timeout = 250000L)
	public void testPushStoppedToReviveTimeoutRestartEnabled() throws SQLException, Exception {
		/*
		 *  从stopped下发，不做状态检查，执行revive操作，返回500 Internal Server Error，
		 *	reviveTimeoutRestartEnabled为true时状态变更为 STOPPED -> REVIVING -> RESTARTING -> STARTED
		 */
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		// Sets the flag to true, the opposite of the earlier revive tests. With the same failed
		// revive, this difference alone leads to the extra RESTARTING and STARTED checks below.
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		
		String org_account = "jctestclouddemo016";
        String appIds = "1037,59";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletByXpushLog(org_account, "STOPPED");
		String response = xpushOper.runSpec(org_account, "revive", xpushIp);
		Assert.assertEquals(response.contains(org_account + " failed. 500 Internal Server Error"), true); 
		//验证xpush日志revive，restarting
		xpushOper.verifyDropletByXpushLog(org_account, "REVIVING");
		// The REVIVING check runs before the RESTARTING check and the database check runs last, so
		// a failure shows which step of the chain was not reached.
		xpushOper.verifyDropletByXpushLog(org_account, "RESTARTING");
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
	}
	
	@Test(timeout = 250000L)
	public void testPushStartedToSuspend() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		
		String org_account = "jctestclouddemo017";
        String appIds = "15,59";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		
		xpushOper.runSpec(org_account, "restart", xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
		
		xpushOper.runSpec(org_account, "suspend", xpushIp);
		// In these tests a suspend succeeds only from STARTED, which is why it is preceded by a
		// restart and a STARTED check; from STOPPED or REVIVING it is refused.
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "SUSPENDED");
		
		//收到需要进入suspend的指令，进入suspend，然后droplet表中的状态变为suspend
	}
	
	@Test(timeout = 250000L)
	public void testPushStartedToRestart() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		
		String org_account = "jctestclouddemo018";
        String appIds = "15,59";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		xpushOper.runSpec(org_account, "restart", xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
		
		//之后进行kill操作
		xpushOper.testPrePushEnvirPre("","","",false,false,true);

		// The preparation call just above, with empty strings and flags false, false, true,
		// differs from setUp's call only in the SQL fragment and the first flag. restart is then
		// issued against a droplet that was already STARTED.
		xpushOper.runSpec(org_account, "restart", xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
		
		//收到需要进入start的指令，进入start，然后droplet表中的状态变为start，但无法验证是否是同一个虚拟机
	}
	@Test(timeout = 250000L)
	public void testPushStartedToRevive() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		
		String org_account = "jctestclouddemo019";
        String appIds = "15,59";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		xpushOper.runSpec(org_account, "restart", xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
		
		//之后进行kill操作
		xpushOper.testPrePushEnvirPre("","","",false,false,true);

		// revive is sent to a droplet that was STARTED before the preparation call above. Its
		// response is not checked, unlike the revive calls from STOPPED, which must report the 500
		// error.
		xpushOper.runSpec(org_account, "revive", xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
		
		//收到需要进入start的指令，进入start，然后droplet表中的状态变为start，但无法验证是否是同一个虚拟机
	}
	@Test(timeout = 250000L)
	public void testSuspendToRevive() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		
		String org_account = "jctestclouddemo020";
        String appIds = "15,59";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
			
		xpushOper.runSpec(org_account, "restart", xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
		//启动后，进行suspend操作

		xpushOper.runSpec(org_account, "suspend", xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "SUSPENDED");
		
		//进行kill操作
		xpushOper.testPrePushEnvirPre("","","",false,false,true);
		//此时进行revive操作，成功，db中状态也会变为STARTED
		String response = xpushOper.runSpec(org_account, "revive", xpushIp);
		// From SUSPENDED, revive must answer revive OK, in contrast to revive from STOPPED, which
		// answers with 500 Internal Server Error.
		Assert.assertEquals(response.contains(org_account + " revive OK"), true); 
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");		
		
	}
	
	@Test(timeout = 250000L)
	public void testSuspendToRestart() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		
		String org_account = "jctestclouddemo021";
        String appIds = "15,59";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
			
		xpushOper.runSpec(org_account, "restart", xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
		xpushOper.runSpec(org_account, "suspend", xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "SUSPENDED");
		
		//进行kill操作
		xpushOper.testPrePushEnvirPre("","","",false,false,true);
		//此时进行restart操作，成功，db中状态也会变为STARTED
		String response = xpushOper.runSpec(org_account, "restart", xpushIp);
		Assert.assertEquals(response.contains(org_account + " restart OK"), true); 
		// After a restart from SUSPENDED, the log must show RESTARTING. The restarts that start
		// from STOPPED check only for STARTED.
		xpushOper.verifyDropletByXpushLog(org_account, "RESTARTING");	
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");	
		
	}
	
	@Test(timeout = 250000L)
	public void testSuspendToStop() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		
		String org_account = "jctestclouddemo022";
        String appIds = "15,59";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		xpushOper.runSpec(org_account, "restart", xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
		//启动后，进行suspend操作
		xpushOper.runSpec(org_account, "suspend", xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "SUSPENDED");
		//进行kill操作
		xpushOper.testPrePushEnvirPre("","","",false,false,true);
		
		//此时进行stop操作，成功，db中状态也会变为stopped
		String response = xpushOper.runSpec(org_account, "stop", xpushIp);
		Assert.assertEquals(response.contains(org_account + " stop OK"), true); 
		// Unlike testRevivingToStop, this stop is also confirmed in the database, not only by its
		// response text.
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");	
		//收到stop后，改变droplet表的状态为stopped
	}
	
	@Test(timeout = 250000L)
	public void testStopToRecycle() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		
		String org_account = "jctestclouddemo023";
        String appIds = "15,59";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		//让虚拟机zombie了，应该是可回收的
	    xupOper.setRecycle_enable(org_account, xpushIp ,"zombie", "true");
		//此时进行recycle操作，成功，db中状态也会变为recycled
		String response = xpushOper.runSpec(org_account, "recycle", xpushIp);
		// recycle is sent only after the setRecycle_enable call above has marked the droplet
		// recyclable, passing the account, the xpush host, zombie and the string true.
		Assert.assertEquals(response.contains(org_account + " recycle OK"), true); 
		// RECYCLED is confirmed in the database for the same app ids that were pushed.
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "RECYCLED");	
		//收到recycle后，改变droplet表的状态为recycled，并验证zombie的droplet是否可以被回收
	}
	
	@Test(timeout = 250000L)
	public void testStopToRecycleEnabledFalse() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		
		String org_account = "jctestclouddemo024";
        String appIds = "15,59";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		//让虚拟机zombie了，但是不可回收
	    xupOper.setRecycle_enable(org_account, xpushIp ,"zombie", "false");
		//此时进行recycle操作，提示不可回收
		String response = xpushOper.runSpec(org_account, "recycle", xpushIp);
		// With the flag set to the string false, recycle is refused and the response must say the
		// account is not recycle enabled. No state check follows.
		Assert.assertEquals(response.contains(org_account + " is not recycle enabled"), true); 
	}
	@Test(timeout = 250000L)
	public void testSuspendToRecycle() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		
		String org_account = "jctestclouddemo025";
        String appIds = "15,59";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
			
		xpushOper.runSpec(org_account, "restart", xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
		xpushOper.runSpec(org_account, "suspend", xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "SUSPENDED");
		//设置为可回收
	    xupOper.setRecycle_enable(org_account, xpushIp ,"zombie", "true");
	  //此时进行recycle操作，成功，db中状态也会变为recycled
		String response = xpushOper.runSpec(org_account, "recycle", xpushIp);
		// Once marked recyclable, recycle is accepted from SUSPENDED here, just as from STOPPED,
		// STARTED and REVIVING in the neighbouring tests.
		Assert.assertEquals(response.contains(org_account + " recycle OK"), true); 
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "RECYCLED");			
	}
	
	@Test(timeout = 250000L)
	public void testStartToRecycle() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		
		String org_account = "jctestclouddemo026";
        String appIds = "15,59";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
			
		xpushOper.runSpec(org_account, "restart", xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");
		//设置为可回收
	    xupOper.setRecycle_enable(org_account, xpushIp ,"zombie", "true");
	  //此时进行recycle操作，成功，db中状态也会变为recycled
		String response = xpushOper.runSpec(org_account, "recycle", xpushIp);
		// Here the droplet goes straight from STARTED to recycle, with no suspend or stop in
		// between.
		Assert.assertEquals(response.contains(org_account + " recycle OK"), true); 
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "RECYCLED");	
	}
	
	@Test(timeout = 250000L)
	public void testRevivingToRecycle() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":false}";
		String checkStr = "reviveTimeoutRestartEnabled=false";
		// Sets the flag to false so that the droplet is found in REVIVING, as in the other revive
		// tests, before recycle is sent.
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		/*
		 *  从stopped下发，不做状态检查，执行revive操作，返回消息为500 Internal Server Error ，，将droplet状态置为reviving。执行recycle操作，正常进行recycle的操作并返回OK。
		 */
		String org_account = "jctestclouddemo027";
        String appIds = "59,1037";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletByXpushLog(org_account, "STOPPED");
		String response = xpushOper.runSpec(org_account, "revive", xpushIp);
		Assert.assertEquals(response.contains(org_account + " failed. 500 Internal Server Error"), true); 
		//验证xpush日志revive
		xpushOper.verifyDropletByXpushLog(org_account, "REVIVING");
		//设置为可回收后验证recycle正常下发
	    xupOper.setRecycle_enable(org_account, xpushIp ,"zombie", "true");
	    response = xpushOper.runSpec(org_account, "recycle", xpushIp);
		Assert.assertEquals(response.contains(org_account + " recycle OK"), true); 
		// REVIVING was confirmed only in the log, but RECYCLED is confirmed in the database.
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "RECYCLED");	
	}
	
	@Test(timeout = 250000L)
	public void testRunSpecForNotSupportOp() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		
		String org_account = "jctestclouddemo028";
        String appIds = "15,59";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
        //测试传的状态是不支持的，验证执行的信息中提示状态不支持
		String response = xpushOper.runSpec(org_account, "recyle", xpushIp);
		// The operation string recyle is not one of the operations used elsewhere in this class.
		// The response must echo it followed by not support, and no state check follows.
		Assert.assertEquals(response.contains("recyle not support"), true); 
	}
	
	@Test(timeout = 250000L)
	public void testRestartingToRecycle() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		
		String org_account = "jctestclouddemo029";
        String appIds = "59,1037";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        // STOPPED is read from the log only, so restart is sent without waiting for a database
        // confirmation.
        xpushOper.verifyDropletByXpushLog(org_account, "STOPPED");
        
		String response = xpushOper.runSpec(org_account, "restart", xpushIp);
		// No state check separates restart from recycle, so recycle is sent as soon as the restart
		// response arrives; this is the restarting case the test name refers to.
		Assert.assertEquals(response.contains(org_account + " restart OK"), true); 
		//紧接着下达recycle指令
	    xupOper.setRecycle_enable(org_account, xpushIp ,"zombie", "true");
	    response = xpushOper.runSpec(org_account, "recycle", xpushIp);
		Assert.assertEquals(response.contains(org_account + " recycle OK"), true); 
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "RECYCLED");	
	}

	
	/*
	 * Recycle 状态的虚拟机，还可以再次下发push，重新启动起来
	 */
	@Test(timeout = 250000L)
	public void testRecycleToPush() throws SQLException, Exception {
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString,checkStr,"",false,true,false);
		
		String org_account = "jctestclouddemo030";
        String appIds = "15,59";
        String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
        if(orgId == null)
        	Assert.fail(org_account + " of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");

        xpushOper.push(org_account, orgId, appIds, xpushIp);
        xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");

		//让虚拟机zombie了，应该是可回收的
	    xupOper.setRecycle_enable(org_account, xpushIp ,"zombie", "true");
		//此时进行recycle操作，成功，db中状态也会变为recycled
		String response = xpushOper.runSpec(org_account, "recycle", xpushIp);
		Assert.assertEquals(response.contains(org_account + " recycle OK"), true); 
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "RECYCLED");	
		// The second push reuses the org id resolved before the first push, with no new lookup. A
		// recycled droplet is expected to come back in STOPPED.
		xpushOper.push(org_account, orgId, appIds, xpushIp);
		xpushOper.verifyDropletByXpushLog(org_account, "STOPPED");
		
		response = xpushOper.runSpec(org_account, "restart", xpushIp);
		Assert.assertEquals(response.contains(org_account + " restart OK"), true); 
		xpushOper.verifyDropletByXpushLog(org_account, "STARTED");
		// STARTED is checked twice, first in the xpush log and then in the database, after the
		// restart of the re-pushed droplet.
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");	
		
	}

}
