/*
 * JUnit 4 tests for the pre-push features of the xpush service in the "test" environment. Each
 * test writes a prePushPoolConfig entry into the xpush config file for a set of app ids. It then
 * applies a genPrePushEnabled/dispatchPrePushEnabled JSON string through testPrePushEnvirPre and
 * checks the pre-created droplets with verifyPreDropletState. Most of the later tests then push
 * one app for a fixed org account and read the apps-table name lists before and after the push.
 * They assert where the new domain's derived name appears and that checkWhiteList returns false
 * for it. setUp prepares the environment before every test, and tearDown saves a log and calls
 * revertConf afterwards.
 */
package com.norrovan.testcase;

import com.norrovan.struct.X3Enum;
import com.norrovan.utils.ListUtils;
import com.norrovan.x3.Domain;
import com.norrovan.x3.X3TestForXif;
import com.norrovan.x3.XpushOperCommon;
import com.norrovan.x3.XupOperCommon;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

/**
 * shellOperCommon, confOperCommon, ciaOper, appKey, appSecret, xpushIp and the
 * dbUsername/dbPassword fields are not declared here, so they come from the X3TestForXif base
 * class.
 */
public class TestPrePushAppForTestEnv extends X3TestForXif {
	/**
	 * Static because it is passed to the super constructor call, which cannot read instance
	 * fields; every helper in this class is built for this same environment name.
	 */
	private static final String env = "test";
	/**
	 * "hh" is the 12-hour clock, so 14:05:09 formats as "02-05-09". A morning run and an afternoon
	 * run can therefore produce the same suffix.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("hh-mm-ss");
	private XpushOperCommon xpushOper = null;
	private XupOperCommon xupOper = null;
	/**
	 * SQL fragment handed to the name queries and to setUp; in SQL, LIKE '%' matches any non-null
	 * value.
	 */
	private static String sqlWhere="like '%'";

	/**
	 * JUnit 4 builds a new instance for each test method, so this constructor and both helper
	 * objects are created again for every test.
	 */
	public TestPrePushAppForTestEnv() throws Exception {
		super(env, true);
		// Both helpers get false as the second argument, while the base class gets true; the flags
		// are passed as they are, without interpretation here.
		xpushOper = new XpushOperCommon(env,false);
		xupOper = new XupOperCommon(env,false);
	}

	/**
	 * JUnit requires a public rule field; getMethodName() returns the running test's name for the
	 * log labels in setUp and tearDown.
	 */
	@Rule
	public TestName testCaseName = new TestName();

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		System.out.println("******setUpBeforeClass**************");
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		System.out.println("******tearDownAfterClass**************");
	}

	/**
	 * Runs before every test, so each test starts from whatever state this preparation call leaves
	 * behind.
	 */
	@Before
	public void setUp() throws Exception {
		Date date = new Date();
		// Example: testPrePushCustomer at 14:05:09 gives "testPrePushCustomer02-05-09". This value
		// is printed only, not stored.
		String testName = testCaseName.getMethodName()+format.format(date);
		System.out.println("*********setUp ["+testName+"] ***********");
		// The argument pattern is the reverse of the tests' own call: empty alter and check
		// strings, the sqlWhere fragment, and flags true/false/true instead of false/true/false.
		xpushOper.testPrePushEnvirPre("", "",sqlWhere, true, false, true);
	}

	/**
	 * JUnit runs this after every test, including tests that failed or timed out.
	 */
	@After
	public void tearDown() throws Exception {
		Date date = new Date();
		// The time stamp is taken again here, so the log name can differ from the one printed in
		// setUp when the test spans a second boundary.
		String testName = testCaseName.getMethodName()+format.format(date);
		System.out.println("*********************************["+testName+"]tearDown***************************************");
		// Runs before revertConf; if saveLog throws, revertConf is not reached for this test.
		xpushOper.saveLog(testName);
		// Called on every test, which matters because each test rewrites the prePushPoolConfig
		// line in the xpush config file.
		confOperCommon.revertConf();
	}

	/**
	 * The timeout is 600000 ms, or 10 minutes; JUnit fails the test once it runs longer than that.
	 */
	@Test(timeout = 600000)
	public void testPrePushPoolConfigForAllApps() throws SQLException, Exception{
		// Comma-separated app ids are passed unchanged to both genPrePushPoolConfig and
		// verifyPreDropletState, so the configured pool and the checked pool always match.
		String appIds = "15,7,59,1037";
		String alterString = "{\"genPrePushEnabled\":true,\"dispatchPrePushEnabled\":true}";
		String checkStr = "dispatchPrePushEnabled=true";
		String key = "prePushPoolConfig";
		// The generated config is wrapped in literal double quotes. For appIds "7", the result is
		// "\"prePushPoolConfig=" + genPrePushPoolConfig("7") + "\"".
		String alterValue = "\""+key+"="+xpushOper.genPrePushPoolConfig(appIds)+"\"";
		// ".*" turns the key into a pattern, so it matches the existing prePushPoolConfig line
		// whatever its current value.
		String sourceValue = key+"=.*";
		// The file edit must happen before testPrePushEnvirPre so the new pool setting is in the
		// file when the environment is prepared.
		shellOperCommon.alterConfigValue(confOperCommon.getConfigPath(X3Enum.xpush), sourceValue, alterValue);
		// Passes the JSON switches and the string expected in the result (checkStr); the empty
		// third argument means no sqlWhere fragment here, unlike setUp.
		xpushOper.testPrePushEnvirPre(alterString, checkStr,"", false, true, false);
		// Final check only; the all-apps variant does not push anything.
		xpushOper.verifyPreDropletState(key,appIds);
	}
	@Test(timeout = 600000)
	public void testPrePushPoolConfigForCustomer() throws SQLException, Exception{
		String alterString = "{\"genPrePushEnabled\":true,\"dispatchPrePushEnabled\":true}";
		String checkStr = "dispatchPrePushEnabled=true";
		String appIds = "7";
		String key = "prePushPoolConfig";
		String alterValue = "\""+key+"="+xpushOper.genPrePushPoolConfig(appIds)+"\"";
		String sourceValue = key+"=.*";
		shellOperCommon.alterConfigValue(confOperCommon.getConfigPath(X3Enum.xpush), sourceValue, alterValue);
		xpushOper.testPrePushEnvirPre(alterString, checkStr,"", false, true, false);
		xpushOper.verifyPreDropletState(key,appIds);
	}

	@Test(timeout = 600000)
	public void testPrePushPoolConfigForFinance() throws SQLException, Exception{
		String alterString = "{\"genPrePushEnabled\":true,\"dispatchPrePushEnabled\":true}";
		String checkStr = "dispatchPrePushEnabled=true";
		String appIds = "15";
		String key = "prePushPoolConfig";
		String alterValue = "\""+key+"="+xpushOper.genPrePushPoolConfig(appIds)+"\"";
		String sourceValue = key+"=.*";
		shellOperCommon.alterConfigValue(confOperCommon.getConfigPath(X3Enum.xpush), sourceValue, alterValue);
		xpushOper.testPrePushEnvirPre(alterString, checkStr,"", false, true, false);
		xpushOper.verifyPreDropletState(key,appIds);
	}
	@Test(timeout = 600000)
	public void testPrePushPoolConfigForAccounting() throws SQLException, Exception{
		String alterString = "{\"genPrePushEnabled\":true,\"dispatchPrePushEnabled\":true}";
		String checkStr = "dispatchPrePushEnabled=true";
		String appIds = "59";
		String key = "prePushPoolConfig";
		String alterValue = "\""+key+"="+xpushOper.genPrePushPoolConfig(appIds)+"\"";
		String sourceValue = key+"=.*";
		shellOperCommon.alterConfigValue(confOperCommon.getConfigPath(X3Enum.xpush), sourceValue, alterValue);
		xpushOper.testPrePushEnvirPre(alterString, checkStr,"", false, true, false);
		xpushOper.verifyPreDropletState(key,appIds);
	}

	@Test(timeout = 600000)
	public void testPrePushPoolConfigForHsy() throws SQLException, Exception{
		String alterString = "{\"genPrePushEnabled\":true,\"dispatchPrePushEnabled\":true}";
		String checkStr = "dispatchPrePushEnabled=true";
		String appIds = "1037";
		String key = "prePushPoolConfig";
		String alterValue = "\""+key+"="+xpushOper.genPrePushPoolConfig(appIds)+"\"";
		String sourceValue = key+"=.*";
		shellOperCommon.alterConfigValue(confOperCommon.getConfigPath(X3Enum.xpush), sourceValue, alterValue);
		xpushOper.testPrePushEnvirPre(alterString, checkStr,"", false, true, false);
		xpushOper.verifyPreDropletState(key,appIds);
	}
	@Test(timeout = 600000)
	public void testPrePushPoolConfigForAccountingAndFinance() throws SQLException, Exception{
		String alterString = "{\"genPrePushEnabled\":true,\"dispatchPrePushEnabled\":true}";
		String checkStr = "dispatchPrePushEnabled=true";
		String appIds = "15,59";
		String key = "prePushPoolConfig";
		String alterValue = "\""+key+"="+xpushOper.genPrePushPoolConfig(appIds)+"\"";
		String sourceValue = key+"=.*";
		shellOperCommon.alterConfigValue(confOperCommon.getConfigPath(X3Enum.xpush), sourceValue, alterValue);
		xpushOper.testPrePushEnvirPre(alterString, checkStr, "",false, true, false);
		xpushOper.verifyPreDropletState(key,appIds);
	}
	
	@Test(timeout = 600000)
	public void testPrePushPoolConfigForAccountingAndFinanceAndCustomer() throws SQLException, Exception{
		String alterString = "{\"genPrePushEnabled\":true,\"dispatchPrePushEnabled\":true}";
		String checkStr = "dispatchPrePushEnabled=true";
		String appIds = "15,59,7";
		String key = "prePushPoolConfig";
		String alterValue = "\""+key+"="+xpushOper.genPrePushPoolConfig(appIds)+"\"";
		String sourceValue = key+"=.*";
		shellOperCommon.alterConfigValue(confOperCommon.getConfigPath(X3Enum.xpush), sourceValue, alterValue);
		xpushOper.testPrePushEnvirPre(alterString, checkStr,"", false, true, false);
		xpushOper.verifyPreDropletState(key,appIds);
	}


	@Test(timeout = 600000)
	public void testPrePushCustomer() throws SQLException, Exception{
		String alterString = "{\"genPrePushEnabled\":true,\"dispatchPrePushEnabled\":true}";
		String checkStr = "dispatchPrePushEnabled=true";
		// These are the pool ids only; the push below uses app "7" alone, which belongs to this
		// pool.
		String appIds = "7,15";
		String key = "prePushPoolConfig";
		String alterValue = "\""+key+"="+xpushOper.genPrePushPoolConfig(appIds)+"\"";
		String sourceValue = key+"=.*";
		shellOperCommon.alterConfigValue(confOperCommon.getConfigPath(X3Enum.xpush), sourceValue, alterValue);
		xpushOper.testPrePushEnvirPre(alterString, checkStr,"", false, true, false);
		xpushOper.verifyPreDropletState(key,appIds);
		//1检查表中是否有相应的预创建域
		//2执行开票截面
		//3检查预创建域是否不占用白名单，是否是开票截面的不属性
		//4比较表名称和配置表名称
		List<String> orglist = xpushOper.getNamesFromTableApps(sqlWhere);
		// A fixed org account; the tests that push reuse a few such accounts, so they depend on
		// the environment's existing accounts.
		String org_account = "jctestclouddemo032";
		String appIdsForPush = "7";
		String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		// Assert.fail throws, so push is never reached with a null orgId.
		if(orgId == null) {
			Assert.fail(org_account+" of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");
		}
		xpushOper.push(org_account, orgId, appIdsForPush,xpushIp);
		// STARTED is expected here, while the tests whose pushed app is not in a dispatching pool
		// expect STOPPED.
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIdsForPush, "STARTED");
		// Read after the push so it can be compared with orglist, which was read before the push.
		List<String> prePushlist = xpushOper.getNamesFromTableApps(sqlWhere);
		
		Domain domain = xpushOper.getDomainInfoByOrgAccount(org_account, xpushIp);
		// Takes the part of the dbname before the first "_" and drops its first two characters:
		// "abxyz_01" gives "xyz". If that part has fewer than two characters, substring throws
		// StringIndexOutOfBoundsException.
		String name = domain.getDbname().split("_")[0].substring(2);
		// Requires the name to appear in the pre-push list read before the push.
		Assert.assertEquals(orglist.contains(name), true);
		// The same name must be gone from the list read after the push.
		Assert.assertEquals(prePushlist.contains(name), false);
		Assert.assertEquals(xpushOper.checkWhiteList(name), false);
		// After the push, the pool is checked again with the same key and app ids as before.
		xpushOper.verifyPreDropletState(key,appIds);
	}

	@Test(timeout = 600000)
	public void testConfigDispatchPrePushEnabled() throws SQLException, Exception{
		// Same as the dispatch-enabled tests except dispatchPrePushEnabled is false, and checkStr
		// expects that value.
		String alterString = "{\"genPrePushEnabled\":true,\"dispatchPrePushEnabled\":false}";
		String checkStr = "dispatchPrePushEnabled=false";
		String appIds = "7";
		String key = "prePushPoolConfig";
		String alterValue = "\""+key+"="+xpushOper.genPrePushPoolConfig(appIds)+"\"";
		String sourceValue = key+"=.*";
		shellOperCommon.alterConfigValue(confOperCommon.getConfigPath(X3Enum.xpush), sourceValue, alterValue);
		xpushOper.testPrePushEnvirPre(alterString, checkStr,"", false, true, false);
		xpushOper.verifyPreDropletState(key,appIds);
		List<String> orglist = xpushOper.getNamesFromTableApps(sqlWhere);
		String org_account = "jctestclouddemo033";
		String appIdsForPush = "7";
		String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		if(orgId == null) {
			Assert.fail(org_account+" of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");
		}
		xpushOper.push(org_account, orgId, appIdsForPush,xpushIp);
		// With dispatch disabled, the pushed app is expected to end up STOPPED rather than
		// STARTED.
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIdsForPush, "STOPPED");
		List<String> prePushlist = xpushOper.getNamesFromTableApps(sqlWhere);
		
		Domain domain = xpushOper.getDomainInfoByOrgAccount(org_account, xpushIp);
		String name = domain.getDbname().split("_")[0].substring(2);
		// The apps-table list must be the same before and after the push.
		Assert.assertEquals(ListUtils.isEqualTwoList(orglist, prePushlist), true);
		// Unlike the STARTED tests, the derived name must be in neither list.
		Assert.assertEquals(orglist.contains(name), false);
		Assert.assertEquals(prePushlist.contains(name), false);
		Assert.assertEquals(xpushOper.checkWhiteList(name), false);
		xpushOper.verifyPreDropletState(key,appIds);
	}

	@Test(timeout = 600000)
	public void testPushAppsNotExistResourcePool() throws SQLException, Exception{
		String alterString = "{\"genPrePushEnabled\":true,\"dispatchPrePushEnabled\":true}";
		String checkStr = "dispatchPrePushEnabled=true";
		String appIds = "7";
		String key = "prePushPoolConfig";
		String alterValue = "\""+key+"="+xpushOper.genPrePushPoolConfig(appIds)+"\"";
		String sourceValue = key+"=.*";
		shellOperCommon.alterConfigValue(confOperCommon.getConfigPath(X3Enum.xpush), sourceValue, alterValue);
		xpushOper.testPrePushEnvirPre(alterString, checkStr,"", false, true, false);
		xpushOper.verifyPreDropletState(key,appIds);
		List<String> orglist = xpushOper.getNamesFromTableApps(sqlWhere);
		String org_account = "jctestclouddemo033";
		// App 15 is pushed while the pool holds only "7", so the push asks for an app outside the
		// configured pool.
		String appIdsForPush = "15";
		String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		if(orgId == null) {
			Assert.fail(org_account+" of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");
		}
		xpushOper.push(org_account, orgId,appIdsForPush,xpushIp);
		// The expected result matches the dispatch-disabled test: STOPPED, equal before/after
		// lists, and the name in neither list.
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIdsForPush, "STOPPED");
		List<String> prePushlist = xpushOper.getNamesFromTableApps(sqlWhere);
		
		Domain domain = xpushOper.getDomainInfoByOrgAccount(org_account, xpushIp);
		String name = domain.getDbname().split("_")[0].substring(2);
		Assert.assertEquals(ListUtils.isEqualTwoList(orglist, prePushlist), true);
		Assert.assertEquals(orglist.contains(name), false);
		Assert.assertEquals(prePushlist.contains(name), false);
		Assert.assertEquals(xpushOper.checkWhiteList(name), false);
		xpushOper.verifyPreDropletState(key,appIds);
	}

	@Test(timeout = 600000)
	public void testPrePushForFinance() throws SQLException, Exception{
		String alterString = "{\"genPrePushEnabled\":true,\"dispatchPrePushEnabled\":true}";
		String checkStr = "dispatchPrePushEnabled=true";
		// The pool holds two ids and only the first, "15", is pushed; the second stays in the pool
		// for the final verifyPreDropletState.
		String appIds = "15,1037";
		String key = "prePushPoolConfig";
		String alterValue = "\""+key+"="+xpushOper.genPrePushPoolConfig(appIds)+"\"";
		String sourceValue = key+"=.*";
		shellOperCommon.alterConfigValue(confOperCommon.getConfigPath(X3Enum.xpush), sourceValue, alterValue);
		xpushOper.testPrePushEnvirPre(alterString, checkStr,"", false, true, false);
		xpushOper.verifyPreDropletState(key,appIds);
		List<String> orglist = xpushOper.getNamesFromTableApps(sqlWhere);
		String org_account = "jctestclouddemo034";
		String appIdsForPush = "15";
		String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		if(orgId == null) {
			Assert.fail(org_account+" of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");
		}
		xpushOper.push(org_account, orgId,appIdsForPush,xpushIp);
		// The pushed app is in the pool and dispatch is enabled, so the expectations match
		// testPrePushCustomer.
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIdsForPush, "STARTED");
		List<String> prePushlist = xpushOper.getNamesFromTableApps(sqlWhere);
		
		Domain domain = xpushOper.getDomainInfoByOrgAccount(org_account, xpushIp);
		String name = domain.getDbname().split("_")[0].substring(2);
		Assert.assertEquals(orglist.contains(name), true);
		Assert.assertEquals(prePushlist.contains(name), false);
		Assert.assertEquals(xpushOper.checkWhiteList(name), false);
		xpushOper.verifyPreDropletState(key,appIds);
	}

	@Test(timeout = 600000)
	public void testPrePushForAccounting() throws SQLException, Exception{
		String alterString = "{\"genPrePushEnabled\":true,\"dispatchPrePushEnabled\":true}";
		String checkStr = "dispatchPrePushEnabled=true";
		// The pushed app "59" is the second pool id here, so this test covers pushing a later
		// entry in the list.
		String appIds = "7,59";
		String key = "prePushPoolConfig";
		String alterValue = "\""+key+"="+xpushOper.genPrePushPoolConfig(appIds)+"\"";
		String sourceValue = key+"=.*";
		shellOperCommon.alterConfigValue(confOperCommon.getConfigPath(X3Enum.xpush), sourceValue, alterValue);
		xpushOper.testPrePushEnvirPre(alterString, checkStr,"", false, true, false);
		xpushOper.verifyPreDropletState(key,appIds);
		List<String> orglist = xpushOper.getNamesFromTableApps(sqlWhere);
		String org_account = "jctestclouddemo034";
		String appIdsForPush = "59";
		String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		if(orgId == null) {
			Assert.fail(org_account+" of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");
		}
		xpushOper.push(org_account, orgId, appIdsForPush,xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIdsForPush, "STARTED");
		List<String> prePushlist = xpushOper.getNamesFromTableApps(sqlWhere);
		
		Domain domain = xpushOper.getDomainInfoByOrgAccount(org_account, xpushIp);
		String name = domain.getDbname().split("_")[0].substring(2);
		Assert.assertEquals(orglist.contains(name), true);
		Assert.assertEquals(prePushlist.contains(name), false);
		Assert.assertEquals(xpushOper.checkWhiteList(name), false);
		xpushOper.verifyPreDropletState(key,appIds);
	}

	@Test(timeout = 600000)
	public void testPrePushForHsy() throws SQLException, Exception{
		String alterString = "{\"genPrePushEnabled\":true,\"dispatchPrePushEnabled\":true}";
		String checkStr = "dispatchPrePushEnabled=true";
		// The pool is "7,1037" and "1037" is pushed, using the same account as the two tests
		// above.
		String appIds = "7,1037";
		String key = "prePushPoolConfig";
		String alterValue = "\""+key+"="+xpushOper.genPrePushPoolConfig(appIds)+"\"";
		String sourceValue = key+"=.*";
		shellOperCommon.alterConfigValue(confOperCommon.getConfigPath(X3Enum.xpush), sourceValue, alterValue);
		xpushOper.testPrePushEnvirPre(alterString, checkStr,"", false, true, false);
		xpushOper.verifyPreDropletState(key,appIds);
		List<String> orglist = xpushOper.getNamesFromTableApps(sqlWhere);
		String org_account = "jctestclouddemo034";
		String appIdsForPush = "1037";
		String orgId = ciaOper.getOrgIdByOrgAccount(org_account, appKey, appSecret);
		if(orgId == null) {
			Assert.fail(org_account+" of orgId is null , please check the cia getOrgIdByOrgAccount interface!!!!");
		}
		xpushOper.push(org_account, orgId,appIdsForPush,xpushIp);
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIdsForPush, "STARTED");
		List<String> prePushlist = xpushOper.getNamesFromTableApps(sqlWhere);
		Domain domain = xpushOper.getDomainInfoByOrgAccount(org_account, xpushIp);
		String name = domain.getDbname().split("_")[0].substring(2);
		Assert.assertEquals(orglist.contains(name), true);
		Assert.assertEquals(prePushlist.contains(name), false);
		Assert.assertEquals(xpushOper.checkWhiteList(name), false);
		xpushOper.verifyPreDropletState(key,appIds);
	}

	@Test(timeout = 600000)
	public void testPreStartToRecycle() throws SQLException, Exception{
		String alterString = "{\"genPrePushEnabled\":true,\"dispatchPrePushEnabled\":true}";
		String checkStr = "dispatchPrePushEnabled=true";
		String appIds = "7,15";
		String key = "prePushPoolConfig";
		String alterValue = "\""+key+"="+xpushOper.genPrePushPoolConfig(appIds)+"\"";
		String sourceValue = key+"=.*";
		shellOperCommon.alterConfigValue(confOperCommon.getConfigPath(X3Enum.xpush), sourceValue, alterValue);
		xpushOper.testPrePushEnvirPre(alterString, checkStr,"", false, true, false);
		xpushOper.verifyPreDropletState(key,appIds);
		List<String> orglist = xpushOper.getNamesFromTableApps(sqlWhere);
		// The chosen index must lie inside orglist; an empty list has no valid index, so get
		// throws.
		String org_account = orglist.get(ListUtils.getIndex(0,orglist.size()-1));
		System.out.println(org_account);
		// The target is a name taken from the apps table, passed as the org account, with "zombie"
		// and "true" as the last two arguments.
		xupOper.setRecycle_enable(org_account, xpushIp, "zombie", "true");
		// The returned text is checked below; a null response would make contains throw before the
		// assertion.
		String response =xpushOper.runSpec(org_account, "recycle", xpushIp);
		// Requires the literal text "<org_account> recycle OK" somewhere in the response.
		Assert.assertEquals(response.contains(org_account+" recycle OK"), true);
		// Uses the full pool id list "7,15" as the app ids and expects RECYCLED.
		xpushOper.verifyDropletState(xpushIp, dbUsernameForinterface, dbPasswordForinterface, org_account, appIds, "RECYCLED");
		List<String> afterlist = xpushOper.getNamesFromTableApps(sqlWhere);
		// Only absence is checked, so other entries may change without failing the test.
		Assert.assertEquals(afterlist.contains(org_account), false);
	}

}
