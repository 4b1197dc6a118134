/*
 * Drives end-to-end push tests against the "test" environment. Each test reconfigures the push
 * service through testPrePushEnvirPre and resolves an organization id for a fixed org account. It
 * then pushes one or more app ids and checks droplet states before and after a follow-up runSpec
 * call. setUp applies a baseline preparation with the match-all sqlWhere before every test.
 * tearDown saves logs under a timestamped name and then reverts configuration through the
 * inherited confOperCommon. Connection details such as xpushIp, the database credentials, appKey,
 * appSecret and ciaOper are inherited from the base class, which the constructor sets up for the
 * same environment.
 */
package com.norrovan.testcase;

import com.norrovan.utils.ListUtils;
import com.norrovan.x3.X3TestForXif;
import com.norrovan.x3.XpushOperCommon;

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

public class TestPushAppForTestEnv extends X3TestForXif{

	/**
	 * Passed to both the base class and XpushOperCommon, so the framework and the push helper
	 * target the same environment.
	 */
	private static final String env = "test";
	/**
	 * This is a 12-hour pattern without AM/PM, so 01:05:09 and 13:05:09 both format as 01-05-09.
	 * For example, testPushForHsy run at 14:05:09 is labelled testPushForHsy02-05-09.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("hh-mm-ss");
	private XpushOperCommon xpushOper = null;

	/*
	 *
	 * push 测试环境的应用重启
	 */
	private static String sqlWhere = "like '%'";

	/**
	 * The base constructor runs first with the environment and true, then the push helper is
	 * built; if either throws, JUnit cannot instantiate the test class.
	 */
	public TestPushAppForTestEnv() throws Exception {
		super(env,true);
		// The helper is an instance field and JUnit creates a new instance per test method, so its
		// state does not carry from one test to the next.
		this.xpushOper = new XpushOperCommon(env,false);
	}

	/**
	 * JUnit fills this rule with the running method's name, which setUp and tearDown use to label
	 * console output and saved logs.
	 */
	@Rule
    public TestName testCaseName = new TestName();

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {

		// The timestamp is taken at setup time, so this label can differ from the one tearDown
		// builds later.
		Date date = new Date();
		String testName = testCaseName.getMethodName() + format.format(date);

		// The baseline call below uses empty alter and check strings with the LIKE '%' filter,
		// which in SQL matches every non-null value. Each test then layers its own overrides on
		// top.
		System.out.println("*********************************setUp ["+testName+"] ***************************************");
		//测试环境预先操作：1.修改配置文件;修改db相关数据; 2.获取所有可用的droplet数据
		xpushOper.testPrePushEnvirPre("", "", sqlWhere, true, false, true);
	}

	@After
	public void tearDown() throws Exception {
		// The name is rebuilt at teardown, so saveLog keys the log by the teardown timestamp, not
		// the setUp one.
		Date date = new Date();
		String testName = testCaseName.getMethodName() + format.format(date);
		// saveLog runs before revertConf, and nothing guards the pair, so an exception from
		// saveLog skips the revert.
		System.out.println("*********************************["+testName+"]tearDown***************************************");

		//保存日志
		xpushOper.saveLog(testName);
		//恢复配置等
		confOperCommon.revertConf();
	}

	/**
	 * 测试客户版push
	 * 前置条件：本案例需要停止die应用,并回滚xpush的pushStaus字段
	 * @throws Exception
	 */
	@Test(timeout=250000)
	public void testPushForCustomer() throws SQLException, Exception{

		// Both pre-push flags are disabled and restart on revive timeout is enabled; checkStr
		// repeats that last setting in key=value form.
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		// Unlike setUp, this call passes an empty sqlWhere and the flags (false, true, false).
		xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false, true, false);

		String org_account = "jctestclouddemo001";
		// This is a single app id; the multi-app tests pass a comma-separated list to the same
		// calls.
		String appIds = "7";

		String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		// Assert.fail throws, so push is never reached without an org id.
		if(orgId == null){
			Assert.fail(org_account + " of orgId is null ," +" please check the cia getOrgIdByOrgAccount interface!!!!");
		}
		// After push the droplets must be STOPPED, and after a restart runSpec they must be
		// STARTED; both checks use the inherited interface database credentials.
		xpushOper.push(org_account, orgId, appIds, xpushIp);
		//验证push后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		// The runSpec response is not examined here; only the state check that follows decides the
		// outcome.
		xpushOper.runSpec(org_account, "restart", xpushIp);
		//验证die后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");

	}

	/**
	 * 测试财务版push
	 * 前置条件：本案例需要停止die应用,并回滚xpush的pushStaus字段
	 * @throws Exception
	 */
	@Test(timeout=250000)
	public void testPushForFinance() throws SQLException, Exception{

		// The configuration is identical to testPushForCustomer; only the account and app id
		// differ.
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false, true, false);

		String org_account = "jctestclouddemo002";
		String appIds = "15";

		String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		if(orgId == null){
			Assert.fail(org_account + " of orgId is null ," +" please check the cia getOrgIdByOrgAccount interface!!!!");
		}
		xpushOper.push(org_account, orgId, appIds, xpushIp);
		//验证push后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		xpushOper.runSpec(org_account, "restart", xpushIp);
		//验证die后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");

	}

	/**
	 * 测试之心版push
	 * 前置条件：本案例需要停止die应用,并回滚xpush的pushStaus字段
	 * @throws Exception
	 */
	@Test(timeout=250000)
	public void testPushForAccounting() throws SQLException, Exception{

		// This uses the same flow again, with its own account and app id 59.
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false, true, false);

		String org_account = "jctestclouddemo003";
		String appIds = "59";

		String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		if(orgId == null){
			Assert.fail(org_account + " of orgId is null ," +" please check the cia getOrgIdByOrgAccount interface!!!!");
		}
		xpushOper.push(org_account, orgId, appIds, xpushIp);
		//验证push后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		xpushOper.runSpec(org_account, "restart", xpushIp);
		//验证die后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");

	}

	/**
	 * 测试好生意push
	 * 前置条件：本案例需要停止die应用,并回滚xpush的pushStaus字段
	 * @throws Exception
	 */
	@Test(timeout=250000)
	public void testPushForHsy() throws SQLException, Exception{

		// This is the same flow for app id 1037 on its own account.
		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false, true, false);

		String org_account = "jctestclouddemo004";
		String appIds = "1037";

		String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		if(orgId == null){
			Assert.fail(org_account + " of orgId is null ," +" please check the cia getOrgIdByOrgAccount interface!!!!");
		}
		xpushOper.push(org_account, orgId, appIds, xpushIp);
		//验证push后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		xpushOper.runSpec(org_account, "restart", xpushIp);
		//验证die后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");

	}

	/**
	 * 测试财务版+客户版push
	 * 前置条件：本案例需要停止die应用,并回滚xpush的pushStaus字段
	 * @throws Exception
	 */
	@Test(timeout=250000)
	public void testPushForFinanceAndCustomer() throws SQLException, Exception{

		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false, true, false);

		String org_account = "jctestclouddemo005";
		// Both ids go in one push, and verifyDropletState receives the same "7,15" list.
		String appIds = "7,15";

		String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		if(orgId == null){
			Assert.fail(org_account + " of orgId is null ," +" please check the cia getOrgIdByOrgAccount interface!!!!");
		}
		xpushOper.push(org_account, orgId, appIds, xpushIp);
		//验证push后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		xpushOper.runSpec(org_account, "restart", xpushIp);
		//验证die后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");

	}


	/**
	 * 测试之心版+客户版push
	 * 前置条件：本案例需要停止die应用,并回滚xpush的pushStaus字段
	 * @throws Exception
	 */
	@Test(timeout=250000)
	public void testPushForAccountingAndCustomer() throws SQLException, Exception{

		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false, true, false);

		String org_account = "jctestclouddemo006";
		// The ids are in the order 59 then 7; the identical string is passed to push and to both
		// state checks.
		String appIds = "59,7";

		String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		if(orgId == null){
			Assert.fail(org_account + " of orgId is null ," +" please check the cia getOrgIdByOrgAccount interface!!!!");
		}
		xpushOper.push(org_account, orgId, appIds, xpushIp);
		//验证push后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		xpushOper.runSpec(org_account, "restart", xpushIp);
		//验证die后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");

	}

	/**
	 * 测试好生意+客户版push
	 * 前置条件：本案例需要停止die应用,并回滚xpush的pushStaus字段
	 * @throws Exception
	 */
	@Test(timeout=250000)
	public void testPushForHsyAndCustomer() throws SQLException, Exception{

		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false, true, false);

		String org_account = "jctestclouddemo007";
		// This combines 1037 with 7 under a separate org account, so earlier tests' droplets are
		// not reused.
		String appIds = "1037,7";

		String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		if(orgId == null){
			Assert.fail(org_account + " of orgId is null ," +" please check the cia getOrgIdByOrgAccount interface!!!!");
		}
		xpushOper.push(org_account, orgId, appIds, xpushIp);
		//验证push后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		xpushOper.runSpec(org_account, "restart", xpushIp);
		//验证die后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");

	}

	/**
	 * 测试之心版+客户版+好生意版push
	 * 前置条件：本案例需要停止die应用,并回滚xpush的pushStaus字段
	 * @throws Exception
	 */
	@Test(timeout=250000)
	public void testPushForAccountingAndCustomerAndHsy() throws SQLException, Exception{

		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false, true, false);

		String org_account = "jctestclouddemo008";
		// Three ids are pushed together, each list taken as one comma-separated string.
		String appIds = "59,7,1037";

		String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		if(orgId == null){
			Assert.fail(org_account + " of orgId is null ," +" please check the cia getOrgIdByOrgAccount interface!!!!");
		}
		xpushOper.push(org_account, orgId, appIds, xpushIp);
		//验证push后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		xpushOper.runSpec(org_account, "restart", xpushIp);
		//验证die后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");

	}


	/**
	 * 测试好生意+财务版+客户版push
	 * 前置条件：本案例需要停止die应用,并回滚xpush的pushStaus字段
	 * @throws Exception
	 */
	@Test(timeout=250000)
	public void testPushForFinanceAndCustomerAndHsy() throws SQLException, Exception{

		String alterString = "{\"genPrePushEnabled\":false,\"dispatchPrePushEnabled\":false,\"reviveTimeoutRestartEnabled\":true}";
		String checkStr = "reviveTimeoutRestartEnabled=true";
		xpushOper.testPrePushEnvirPre(alterString, checkStr, "", false, true, false);

		String org_account = "jctestclouddemo009";
		// This is the same three-app flow as above with 15 in place of 59.
		String appIds = "15,7,1037";

		String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		if(orgId == null){
			Assert.fail(org_account + " of orgId is null ," +" please check the cia getOrgIdByOrgAccount interface!!!!");
		}
		xpushOper.push(org_account, orgId, appIds, xpushIp);
		//验证push后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STOPPED");
		xpushOper.runSpec(org_account, "restart", xpushIp);
		//验证die后droplet的状态变更
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "STARTED");

	}

	/**
	 * 以10到30之间的reviveAppTimeout执行revive，并检查revive日志中的超时时间
	 */
	@Test(timeout=350000)
	public void testParamOfReviveAppTimeout() throws SQLException,Exception{

		// The loop makes two rounds, each with a freshly drawn timeout, so one run checks two
		// values.
		for(int i=0;i<2;i++){
			// The value comes from ListUtils.getIndex with bounds 10 and 30. For example, 17
			// produces {"reviveTimeoutRestartEnabled":false,"reviveAppTimeout":17}.
			int reviveAppTimeout = ListUtils.getIndex(10,30);
			String alterString = "{\"reviveTimeoutRestartEnabled\":false,\"reviveAppTimeout\":"+reviveAppTimeout+"}";
			// Restart on timeout is switched off, and the flags (true, true, true) with the
			// match-all filter repeat the full preparation in every round.
			xpushOper.testPrePushEnvirPre(alterString, "reviveTimeoutRestartEnabled=false", sqlWhere, true, true, true);

			String org_account = "jctestclouddemo031";
			String appIds = "15,1037";

			String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
			if(orgId == null){
				Assert.fail(org_account + " of orgId is null ," +" please check the cia getOrgIdByOrgAccount interface!!!!");
			}
			// In this test droplet states are checked through the push log rather than the
			// database.
			xpushOper.push(org_account, orgId, appIds, xpushIp);
			//验证push后droplet的状态变更
			xpushOper.verifyDropletByXpushLog(org_account,"STOPPED");
			String response = xpushOper.runSpec(org_account, "revive", xpushIp);
			// The revive response must contain this account followed by "failed. 500 Internal
			// Server Error". On failure, assertEquals on booleans reports only true versus false.
			Assert.assertEquals(response.contains(org_account + " failed. 500 Internal Server Error"), true);
			//验证revive时的droplet的状态变更
			xpushOper.verifyDropletByXpushLog(org_account,"REVIVING");
			// The timeout is passed as text; for example, 17 becomes "17" for matching against the
			// revive log.
			xpushOper.verifyDropletByReviveLog(org_account, reviveAppTimeout+"");
		}
	}

}
