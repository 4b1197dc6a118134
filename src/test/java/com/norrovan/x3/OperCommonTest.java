/*
 * Checks the messages that the xpush and xstate helpers fail with when a poll times out, when a
 * config value differs from the expected one, or when xstate does not come back after a restart.
 * The constructor builds one XpushOperCommon with verifyTimeout set to 1, and a ConfOperCommon
 * that shares its shellCommon and x3Home. tearDown calls revertConf after each test. Each check
 * runs a step through failure and compares the AssertionError message.
 */
package com.norrovan.x3;

import com.norrovan.struct.X3Enum;
import com.norrovan.tools.ShellOperCommon;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * 套件所依赖的规则和出错路径，verifyTimeout缩短到1秒
 */
public class OperCommonTest {
	private final XpushOperCommon xpushOper;
	private final ConfOperCommon confOperCommon;

	public OperCommonTest() throws Exception {
		xpushOper = new XpushOperCommon("test", false);
		xpushOper.getSysPro().setProperty("verifyTimeout", "1");
		confOperCommon = new ConfOperCommon(xpushOper.shellCommon, xpushOper.x3Home);
	}

	@After
	public void tearDown() throws Exception {
		confOperCommon.revertConf();
	}

	/**
	 * Returns the message of the AssertionError that the step must throw; if the step throws
	 * nothing, assertThrows fails the test itself.
	 */
	private static String failure(ThrowingRunnable step) {
		return Assert.assertThrows(AssertionError.class, step).getMessage();
	}

	@Test
	public void pollsGiveUpNamingWhatTheyWaitedFor() throws Exception {
		String org = "jctestclouddemo020";
		xpushOper.testPrePushEnvirPre("", "", "='" + org + "'", true, false, false);
		xpushOper.push(org, "90000005543", "7", "127.0.0.1");
		// With verifyTimeout at 1, the poll gives up after one second, and its message names the
		// org, app 7 and the awaited state.
		Assert.assertEquals("gave up after 1s waiting for droplet " + org + " of app 7 in STARTED",
				failure(() -> xpushOper.verifyDropletState("127.0.0.1", "x3interface", "DB_PASSWORD", org, "7", "STARTED")));
		xpushOper.runSpec(org, "revive", "127.0.0.1");
		xpushOper.verifyDropletByReviveLog(org, "20");
		// The revive wrote its log line with timeout 20, so a search for 2 must fail, and the
		// message ends with the exact line it searched for.
		Assert.assertTrue(failure(() -> xpushOper.verifyDropletByReviveLog(org, "2"))
				.endsWith("waiting for xpush log line " + org + " REVIVING reviveAppTimeout=2"));
	}

	@Test
	public void configChecksFailOnOtherValues() throws Exception {
		Assert.assertEquals("xpush config does not hold reviveAppTimeout=26",
				failure(() -> xpushOper.testPrePushEnvirPre("{\"reviveAppTimeout\":25}", "reviveAppTimeout=26", "", false, true, false)));
		// Rewrites the prePushPoolConfig line of the xpush config to a pool of apps 7,15, so that
		// asking for 7,59 below must fail.
		new ShellOperCommon(xpushOper.shellCommon).alterConfigValue(confOperCommon.getConfigPath(X3Enum.xpush),
				"prePushPoolConfig=.*", "\"prePushPoolConfig=" + xpushOper.genPrePushPoolConfig("7,15") + "\"");
		Assert.assertEquals("prePushPoolConfig holds apps 7,15, not 7,59",
				failure(() -> xpushOper.verifyPreDropletState("prePushPoolConfig", "7,59")));
	}

	@Test
	public void restartModuleAnswersWhetherXstateCameBack() throws Exception {
		XstateOperCommon xstateOper = new XstateOperCommon("test", false);
		xstateOper.getSysPro().setProperty("verifyTimeout", "2");
		xstateOper.getSysPro().setProperty("xstatePort", "9");
		// With xstatePort set to 9, restartModule must return false; after the port is set to
		// 9091, the same call must return true.
		Assert.assertFalse(xstateOper.restartModule());
		xstateOper.getSysPro().setProperty("xstatePort", "9091");
		Assert.assertTrue(xstateOper.restartModule());
	}
}
