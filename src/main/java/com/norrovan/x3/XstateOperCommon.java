/*
 * Edits, restarts and checks xstate on the xpush host. sed edits go to the xstate config, a
 * restart waits until xstatePort answers, and log checks retry until verifyTimeout.
 */
package com.norrovan.x3;

import com.norrovan.struct.X3Enum;
import com.norrovan.tools.ShellOperCommon;

public class XstateOperCommon extends X3Test {
	private ShellOperCommon shellOperCommon;
	private ConfOperCommon confOperCommon;

	public XstateOperCommon(String env, boolean debug) throws Exception {
		super(env, debug);
		shellOperCommon = new ShellOperCommon(shellCommon);
		confOperCommon = new ConfOperCommon(shellCommon, x3Home);
	}

	public void alterConfig(String sourceValue, String alterValue) throws Exception {
		// sourceValue is a sed regex replaced on every line of the xstate config.
		String output = shellOperCommon.alterConfigValue(confOperCommon.getConfigPath(X3Enum.xstate), sourceValue, alterValue);
		debugPrint("alter xstate " + sourceValue + " to " + alterValue, output);
	}

	public boolean restartModule() throws Exception {
		return restartModule(X3Enum.xstate, sysPro.getProperty("xstatePort"));
	}

	public void verifyDropletByXstateLog(String org) throws Exception {
		// Matches any line whose fields after the two time fields start with org as a whole word,
		// whatever the state.
		waitFor("xstate log line of " + org, () -> hasLogLine(X3Enum.xstate, org));
	}
}
