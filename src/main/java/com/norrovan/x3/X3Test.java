/*
 * Base class for the x3 suites. It loads one environment's properties, keeps the xpush host and DB
 * credentials from them, and wraps shell, SQL and HTTP calls so each prints its answer when debug
 * is on. poll retries a condition every half second up to verifyTimeout seconds, and waitFor turns
 * a timeout into a JUnit failure. hasLogLine and restartModule build on these.
 */
package com.norrovan.x3;

import com.norrovan.pub.DbCommon;
import com.norrovan.pub.HttpCommon;
import com.norrovan.pub.ShellCommon;
import com.norrovan.struct.HttpMethodEnum;
import com.norrovan.struct.HttpResponse;
import com.norrovan.struct.X3Enum;
import com.norrovan.tools.NorrovanAutoTestFrame;

import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Assert;

/**
 * 一个环境（conf/<env>.properties）下的x3测试，debug为true时打印每个请求、SQL和命令及其应答
 */
public class X3Test extends NorrovanAutoTestFrame {
	/**
	 * Subclasses read ports, timeouts and pool sizes from these properties.
	 */
	protected Properties sysPro = new Properties();
	protected boolean debug = false;
	protected String xpushIp;
	protected String appKey;
	protected String appSecret;
	protected String dbUsernameForinterface;
	protected String dbPasswordForinterface;
	protected String x3Home;
	protected ShellCommon shellCommon;
	protected LogOperation logOperation;
	/**
	 * Has no proxy; the CIA client in X3TestForXif uses its own proxied HttpCommon.
	 */
	protected HttpCommon httpCommon = newHttpCommon();

	public X3Test(String env) throws IOException {
		// A missing environment file makes the constructor throw IOException.
		try (FileReader reader = new FileReader("conf/" + env + ".properties")) {
			sysPro.load(reader);
		}
		xpushIp = sysPro.getProperty("xpushIp");
		appKey = sysPro.getProperty("appKey");
		appSecret = sysPro.getProperty("appSecret");
		dbUsernameForinterface = sysPro.getProperty("dbUsernameForinterface");
		dbPasswordForinterface = sysPro.getProperty("dbPasswordForinterface");
		x3Home = sysPro.getProperty("x3Home");
		// All shell commands of this instance run on the xpush host.
		shellCommon = newShellCommon(xpushIp);
		logOperation = new LogOperation(x3Home);
	}

	public X3Test(String env, boolean debug) throws IOException {
		this(env);
		this.debug = debug;
	}

	public Properties getSysPro() {
		return sysPro;
	}

	protected void debugPrint(String what, Object answer) {
		if (debug) {
			System.out.println(what + " => " + answer);
		}
	}

	//在x3主机上执行命令
	protected String exec(String command) throws Exception {
		String output = shellCommon.exec(command);
		debugPrint(command, output);
		return output;
	}

	protected DbCommon dbForInterface(String ip, String user, String password) {
		return newDbCommon("jdbc:postgresql://" + ip + ":" + sysPro.getProperty("dbPort") + "/x3interface", user, password);
	}

	//查询结果的第一列
	protected List<String> queryColumn(DbCommon db, String sql) throws Exception {
		List<String> values = new ArrayList<String>();
		ResultSet rs = db.queryRecord(sql);
		while (rs.next()) {
			// Reads only the first column, and a SQL NULL is added as null.
			values.add(rs.getString(1));
		}
		debugPrint(sql, values);
		return values;
	}

	protected int update(DbCommon db, String sql) throws Exception {
		int count = db.updateRecord(sql);
		debugPrint(sql, count);
		return count;
	}

	protected HttpResponse get(String url, Map<String, String> getParams) throws Exception {
		HttpResponse response = httpCommon.doHttp(url, HttpMethodEnum.GET, null, getParams, null, false);
		debugPrint("GET " + url + " " + getParams, response.getStatusCode() + " " + response.getString());
		return response;
	}

	//每半秒检查一次，verifyTimeout秒内成立返回true
	protected boolean poll(Callable<Boolean> condition) throws Exception {
		// verifyTimeout is in seconds and the 1000L keeps the arithmetic in long; e.g. 30 puts the
		// deadline 30000 ms ahead.
		long end = System.currentTimeMillis() + Integer.parseInt(sysPro.getProperty("verifyTimeout")) * 1000L;
		// The condition is checked at least once, and can be checked once more just after the
		// deadline before giving up; an exception from it ends the poll and propagates.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(500);
		}
		return true;
	}

	protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
		if (!poll(condition)) {
			// Fails the running JUnit test with the description and the timeout.
			Assert.fail("gave up after " + sysPro.getProperty("verifyTimeout") + "s waiting for " + what);
		}
	}

	//模块日志里是否有这一行事件：<时间> <dn> <STATE>[ <more>]
	protected boolean hasLogLine(X3Enum module, String event) throws Exception {
		// Reads the whole remote log again on every call and splits it into lines.
		for (String line : exec("cat " + logOperation.getLogPath(module)).split("\n")) {
			List<String> fields = Arrays.asList(line.split(" "));
			// The first two fields are dropped, the rest are rejoined and a space is added, so the
			// event must match whole words at the start; d t org1 STARTED x matches org1 STARTED
			// but not org1 START.
			if (fields.size() > 2 && (String.join(" ", fields.subList(2, fields.size())) + " ").startsWith(event + " ")) {
				return true;
			}
		}
		return false;
	}

	//执行模块的restart.sh，模块重新应答返回true
	protected boolean restartModule(X3Enum module, String port) throws Exception {
		// The script's output is not checked; readiness is judged only by the HTTP probe below.
		exec(x3Home + "/" + module + "/bin/restart.sh");
		return poll(() -> {
			try {
				// Any HTTP answer, even an error status, counts as up, because doHttp throws
				// IOException only when no response arrives, such as a refused connection or a
				// timeout.
				httpCommon.doHttp("http://" + xpushIp + ":" + port + "/", HttpMethodEnum.GET, null, null, null, false);
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}
}
