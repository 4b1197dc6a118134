/*
 * Builds the xpush and xstate config paths under x3Home and copies both files in a single shell
 * command.
 */
package com.norrovan.x3;

import com.norrovan.pub.ShellCommon;
import com.norrovan.struct.X3Enum;

/**
 * xpush和xstate的配置文件：创建时备份（已有备份则不覆盖），revertConf时恢复
 */
public class ConfOperCommon {
	private ShellCommon shellCommon;
	private String x3Home;

	public ConfOperCommon(ShellCommon shellCommon, String x3Home) throws Exception {
		this.shellCommon = shellCommon;
		this.x3Home = x3Home;
		// cp -n keeps an existing .bak, so a second instance does not replace the backup with an
		// already edited file.
		shellCommon.exec(copyConfs("cp -n ", "", ".bak"));
	}

	public String getConfigPath(X3Enum module) {
		// E.g. x3Home /opt/x3 and xstate give /opt/x3/xstate/conf/xstate.properties.
		return x3Home + "/" + module + "/conf/" + module + ".properties";
	}

	public void revertConf() throws Exception {
		shellCommon.exec(copyConfs("cp ", ".bak", ""));
	}

	private String copyConfs(String cp, String from, String to) {
		String xpush = getConfigPath(X3Enum.xpush);
		String xstate = getConfigPath(X3Enum.xstate);
		// E.g. cp with .bak and an empty suffix gives cp <xpush>.bak <xpush>; cp <xstate>.bak
		// <xstate>, run as one command.
		return cp + xpush + from + " " + xpush + to + "; " + cp + xstate + from + " " + xstate + to;
	}
}
