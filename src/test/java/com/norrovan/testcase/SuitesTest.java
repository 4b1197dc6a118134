/*
 * Runs each suite class through JUnitCore from inside a test and asserts that every case passes,
 * that the run count matches, and that the xpush and xstate configs are unchanged afterwards.
 * Configs and logs are read and written on the local file system under x3Home, the same paths the
 * suites reach over SSH.
 */
package com.norrovan.testcase;

import com.norrovan.pub.DbCommon;
import com.norrovan.x3.X3Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.UUID;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * 每个套件经JUnit的runner跑一遍，全部用例通过
 */
public class SuitesTest {
	/**
	 * Loaded once when the class initializes; a failure there breaks loading of the whole class.
	 */
	private static final Properties env = env();
	private static final String x3Home = env.getProperty("x3Home");

	private static Properties env() {
		try {
			return new X3Test("test").getSysPro();
		} catch (Exception e) {
			// Wraps the checked exceptions so the static field initializer can call this.
			throw new IllegalStateException(e);
		}
	}

	//全部用例通过，且xpush和xstate的配置恢复原样（tearDown的revertConf）
	private static void assertPasses(Class<?> suite, int cases) throws Exception {
		// Snapshot of both configs taken before the run, compared again after it.
		String configs = configs();
		Result result = JUnitCore.runClasses(suite);
		Assert.assertTrue(suite.getSimpleName() + ": " + result.getFailures(), result.wasSuccessful());
		// A run with more or fewer cases than expected fails even if every case passed.
		Assert.assertEquals(cases, result.getRunCount());
		Assert.assertEquals(configs, configs());
	}

	private static String configs() throws Exception {
		return Files.readString(Paths.get(x3Home, "xpush", "conf", "xpush.properties"))
				+ Files.readString(Paths.get(x3Home, "xstate", "conf", "xstate.properties"));
	}

	@Test
	public void pushSuitePasses() throws Exception {
		assertPasses(TestPushAppForTestEnv.class, 10);
	}

	@Test
	public void stateTransitionSuitePasses() throws Exception {
		assertPasses(TestVirtualMachineStateTransitionForTestEnv.class, 21);
	}

	@Test
	public void prePushSuitePasses() throws Exception {
		assertPasses(TestPrePushAppForTestEnv.class, 14);
	}

	@Test
	public void xstateSuitePasses() throws Exception {
		assertPasses(TestXstateForTestEnv.class, 8);
	}

	@Test
	public void logCleanUpEmptiesTheModuleLogs() throws Exception {
		String[] modules = { "xup", "dea", "dbworker", "cloudcontrol" };
		for (String module : modules) {
			// Seeds each log with one line, so an empty file after the run shows the suite cleared
			// it.
			Files.writeString(Paths.get(x3Home, module, "logs", module + ".log"), "2026-12-10 10:00:00 x STARTED\n");
		}
		assertPasses(testWarsUpOrDbUp.class, 1);
		for (String module : modules) {
			Path log = Paths.get(x3Home, module, "logs", module + ".log");
			Assert.assertEquals(log.toString(), 0, Files.size(log));
		}
	}

	@Test
	public void demosListThePrePushedDroplets() throws Exception {
		// A random name, so the inserted row cannot clash with existing apps rows.
		String name = UUID.randomUUID().toString();
		DbCommon db = new DbCommon("jdbc:postgresql://127.0.0.1:" + env.getProperty("dbPort") + "/x3interface",
				env.getProperty("dbUsernameForinterface"), env.getProperty("dbPasswordForinterface"));
		// A STARTED, pre-pushed row whose name both demo suites are expected to print.
		db.updateRecord("insert into apps(name, state, pre_push) values ('" + name + "', 'STARTED', true)");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures the output of both demo runs; the finally block restores System.out and deletes
		// the row even if an assertion fails.
		System.setOut(new PrintStream(printed, true));
		try {
			assertPasses(TestDemo.class, 1);
			assertPasses(TestDemo2.class, 1);
		} finally {
			System.setOut(out);
			db.updateRecord("delete from apps where name='" + name + "'");
		}
		// The name must be followed by a newline somewhere in the captured output.
		Assert.assertTrue(printed.toString(), printed.toString().contains(name + "\n"));
	}
}
