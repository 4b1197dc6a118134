/*
 * Builds the log path of each module under x3Home and empties a module's log on a given host.
 */
package com.norrovan.x3;

import com.norrovan.struct.X3Enum;
import com.norrovan.tools.NorrovanAutoTestFrame;

public class LogOperation {
	private String x3Home;

	public LogOperation(String x3Home) {
		this.x3Home = x3Home;
	}

	public String getLogPath(X3Enum module) {
		return x3Home + "/" + module + "/logs/" + module + ".log";
	}

	//清空该主机上模块的日志
	public void clearLogByModule(X3Enum module, String ip) throws Exception {
		// : > truncates the file to zero bytes, creating it if absent; each call opens a new SSH
		// session.
		NorrovanAutoTestFrame.newShellCommon(ip).exec(": > " + getLogPath(module));
	}
}
