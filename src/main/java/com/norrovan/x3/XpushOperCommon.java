/*
 * Drives and checks xpush for the suites. It sends push and runSpec requests over HTTP and
 * prepares the environment by clearing tables, editing the config and restarting. It verifies
 * droplets through the x3interface database, the xpush log and xstate's return codes. Most checks
 * go through waitFor, so they retry until verifyTimeout and then fail the JUnit test.
 */
package com.norrovan.x3;

import com.alibaba.fastjson.JSONObject;
import com.norrovan.pub.DbCommon;
import com.norrovan.struct.HttpResponse;
import com.norrovan.struct.X3Enum;
import com.norrovan.tools.ShellOperCommon;
import com.norrovan.utils.ListUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public class XpushOperCommon extends X3Test {
	private ShellOperCommon shellOperCommon;
	private ConfOperCommon confOperCommon;

	public XpushOperCommon(String env, boolean debug) throws Exception {
		super(env, debug);
		shellOperCommon = new ShellOperCommon(shellCommon);
		confOperCommon = new ConfOperCommon(shellCommon, x3Home);
	}

	private String xpushUrl(String ip) {
		return "http://" + ip + ":" + sysPro.getProperty("xpushPort");
	}

	private DbCommon db() {
		// Creates a new DbCommon per call; each query opens its own connection anyway.
		return dbForInterface(xpushIp, dbUsernameForinterface, dbPasswordForinterface);
	}

	public void push(String org, String orgId, String appIds, String ip) throws Exception {
		Map<String, String> getParams = new HashMap<String, String>();
		getParams.put("dn", org);
		getParams.put("orgId", orgId);
		getParams.put("appIds", appIds);
		HttpResponse response = get(xpushUrl(ip) + "/push", getParams);
		// A status other than 200 fails the test, with the response body in the message.
		Assert.assertEquals("push " + org + ": " + response.getString(), 200, response.getStatusCode());
	}

	public String runSpec(String org, String op, String ip) throws Exception {
		Map<String, String> getParams = new HashMap<String, String>();
		getParams.put("dn", org);
		getParams.put("op", op);
		// Returns the body whatever the status.
		return get(xpushUrl(ip) + "/runSpec", getParams).getString();
	}

	/**
	 * 测试环境预先操作：cleanDb清理库表，alterConf按alterString修改xpush配置并检查checkStr，kill重启xpush
	 */
	public void testPrePushEnvirPre(String alterString, String checkStr, String sqlWhere, boolean cleanDb,
			boolean alterConf, boolean kill) throws Exception {
		if (cleanDb) {
			for (String table : new String[] { "apps", "droplet", "white_list" }) {
				// sqlWhere is the rest of a condition on name, such as like 'x%', and the same
				// filter applies to all three tables.
				update(db(), "delete from " + table + " where name " + sqlWhere);
			}
		}
		if (alterConf) {
			String configPath = confOperCommon.getConfigPath(X3Enum.xpush);
			// alterString is a JSON object; for each key, sed replaces key= and the rest of its
			// line with key=value, e.g. {"pool":5} turns pool=2 into pool=5.
			JSONObject alter = JSONObject.parseObject(alterString);
			for (String key : alter.keySet()) {
				shellOperCommon.alterConfigValue(configPath, key + "=.*", key + "=" + alter.get(key));
			}
			// checkStr must equal a whole line of the edited file, so a partial line does not
			// pass.
			if (!Arrays.asList(exec("cat " + configPath).split("\n")).contains(checkStr)) {
				Assert.fail("xpush config does not hold " + checkStr);
			}
		}
		if (kill) {
			// restartModule waits until xpush answers on xpushPort again.
			Assert.assertTrue("xpush did not answer again after restart",
					restartModule(X3Enum.xpush, sysPro.getProperty("xpushPort")));
		}
	}

	//保存各模块日志到logs/<testName>/，然后清空
	public void saveLog(String testName) throws Exception {
		File dir = new File("logs/" + testName);
		// The mkdirs result is ignored; an existing directory is reused and files in it are
		// overwritten.
		dir.mkdirs();
		for (X3Enum module : X3Enum.values()) {
			// Calls shellCommon directly, so the log text is not debug printed, and each log is
			// saved before it is truncated.
			String log = shellCommon.exec("cat " + logOperation.getLogPath(module));
			Files.write(new File(dir, module + ".log").toPath(), log.getBytes(StandardCharsets.UTF_8));
			logOperation.clearLogByModule(module, xpushIp);
		}
	}

	public String genPrePushPoolConfig(String appIds) {
		// E.g. appIds 1,2 with prePushPoolSize 3 gives 1,2:3, the form verifyPreDropletState
		// parses.
		return appIds + ":" + sysPro.getProperty("prePushPoolSize");
	}

	//配置key=<ids>:<size>的ids须为appIds，并等到预创建的droplet数量达到size
	public void verifyPreDropletState(String key, String appIds) throws Exception {
		String value = null;
		for (String line : exec("cat " + confOperCommon.getConfigPath(X3Enum.xpush)).split("\n")) {
			// If the key appears on more than one line, the last one wins.
			if (line.startsWith(key + "=")) {
				value = line.substring(key.length() + 1);
			}
		}
		if (value == null || !value.contains(":")) {
			Assert.fail("xpush config has no " + key + "=<appIds>:<size>");
		}
		// E.g. value 1,2:3 gives ids 1,2 and size 3; a size that is not a number throws
		// NumberFormatException.
		String ids = value.split(":")[0];
		int size = Integer.parseInt(value.split(":")[1]);
		// Order is ignored, so 2,1 equals 1,2, but duplicates must match in count.
		if (!ListUtils.isEqualTwoList(Arrays.asList(ids.split(",")), Arrays.asList(appIds.split(",")))) {
			Assert.fail(key + " holds apps " + ids + ", not " + appIds);
		}
		// The query compares app_ids with ids exactly as written in the config, so the stored
		// order must match even though the check above ignores order.
		waitFor(size + " pre-pushed STARTED droplets of apps " + ids, () -> queryColumn(db(),
				"select name from apps where pre_push and state='STARTED' and app_ids='" + ids + "'").size() == size);
	}

	public List<String> getNamesFromTableApps(String sqlWhere) throws Exception {
		return queryColumn(db(), "select name from apps where state='STARTED' and name " + sqlWhere);
	}

	public void verifyDropletState(String ip, String dbUser, String dbPwd, String org, String appIds, String state)
			throws Exception {
		DbCommon db = dbForInterface(ip, dbUser, dbPwd);
		// Each app id waits on its own, so the total wait can reach one verifyTimeout per id.
		for (String appId : appIds.split(",")) {
			// Passes once any droplet row for this name and app has the state.
			waitFor("droplet " + org + " of app " + appId + " in " + state, () -> queryColumn(db,
					"select state from droplet where name='" + org + "' and app_id='" + appId + "'").contains(state));
		}
	}

	public Domain getDomainInfoByOrgAccount(String org, String ip) throws Exception {
		// Queries the given ip rather than xpushIp; if there are several rows, the first returned
		// is used.
		List<String> dbnames = queryColumn(dbForInterface(ip, dbUsernameForinterface, dbPasswordForinterface),
				"select dbname from apps where name='" + org + "'");
		Assert.assertFalse("no apps row of " + org, dbnames.isEmpty());
		return new Domain(dbnames.get(0));
	}

	public boolean checkWhiteList(String name) throws Exception {
		return !queryColumn(db(), "select name from white_list where name='" + name + "'").isEmpty();
	}

	public void verifyDropletByXpushLog(String org, String state) throws Exception {
		// The event is the org then the state, matched as whole words after the two time fields.
		waitFor("xpush log line " + org + " " + state, () -> hasLogLine(X3Enum.xpush, org + " " + state));
	}

	public void verifyDropletByReviveLog(String org, String timeout) throws Exception {
		// E.g. org o1 and timeout 60 need a line whose fields after the time start with o1
		// REVIVING reviveAppTimeout=60.
		String event = org + " REVIVING reviveAppTimeout=" + timeout;
		waitFor("xpush log line " + event, () -> hasLogLine(X3Enum.xpush, event));
	}

	public void verifyDropletByTableApps(String org, String state) throws Exception {
		// Passes only if exactly one apps row exists with that state; no row or several rows fail.
		Assert.assertEquals("state of " + org + " in apps", Arrays.asList(state),
				queryColumn(db(), "select state from apps where name='" + org + "'"));
	}

	public int userFire(String org, String appType) throws Exception {
		return xstateCall("/userFire", org, "appType", appType);
	}

	public int syncuser(String org, String from) throws Exception {
		return xstateCall("/syncuser", org, "from", from);
	}

	//xstate的应答体即返回码
	private int xstateCall(String path, String org, String name, String value) throws Exception {
		Map<String, String> getParams = new HashMap<String, String>();
		getParams.put("dn", org);
		getParams.put(name, value);
		String url = "http://" + xpushIp + ":" + sysPro.getProperty("xstatePort") + path;
		// xstate is reached on the xpush host at xstatePort; the body must be a bare integer after
		// trim, otherwise NumberFormatException is thrown.
		return Integer.parseInt(get(url, getParams).getString().trim());
	}
}
