/*
 * Adds to X3Test a CIA client that goes through the proxy given by ciaProxyIp and ciaProxyPort, a
 * sed editor and a config backup helper, all using the xpush host's shell.
 */
package com.norrovan.x3;

import com.norrovan.cia.CiaOperCommon;
import com.norrovan.pub.HttpCommon;
import com.norrovan.tools.ShellOperCommon;

public class X3TestForXif extends X3Test {
	protected CiaOperCommon ciaOper;
	protected ShellOperCommon shellOperCommon;
	protected ConfOperCommon confOperCommon;

	public X3TestForXif(String env, boolean debug) throws Exception {
		super(env, debug);
		ciaOper = new CiaOperCommon(new HttpCommon(sysPro.getProperty("ciaProxyIp"),
				Integer.parseInt(sysPro.getProperty("ciaProxyPort"))));
		shellOperCommon = new ShellOperCommon(shellCommon);
		// Constructing ConfOperCommon backs up the xpush and xstate configs unless a backup
		// already exists.
		confOperCommon = new ConfOperCommon(shellCommon, x3Home);
	}
}
