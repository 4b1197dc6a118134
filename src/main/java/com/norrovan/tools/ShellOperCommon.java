/*
 * Edits a remote file in place by running sed through the given ShellCommon.
 */
package com.norrovan.tools;

import com.norrovan.pub.ShellCommon;

public class ShellOperCommon {
	private ShellCommon shellCommon = null;

	public ShellOperCommon(ShellCommon shellCommon) {
		this.shellCommon = shellCommon;
	}

	//修改配置文件：调用方的引号是按这里的双引号写法来的
	public String alterConfigValue(String configPath, String sourceValue, String alterValue) throws Exception {
		// sourceValue is a sed regex, and both values sit unescaped inside s/.../.../g within
		// double quotes, so they must not contain a slash or a double quote; g replaces every
		// match on each line.
		return shellCommon.exec("sed -i \"s/" + sourceValue + "/" + alterValue + "/g\" " + configPath);
	}
}
