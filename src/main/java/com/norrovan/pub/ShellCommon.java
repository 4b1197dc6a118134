/*
 * Runs one command on a remote host over SSH, logging in with a key file, and returns what the
 * command writes to standard output.
 */
package com.norrovan.pub;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 通过SSH在主机上执行命令，每个命令一个会话，执行完即关闭
 */
public class ShellCommon {
	private String ip;
	private int port;
	private String user;
	private String keyFile;

	public ShellCommon(String ip, int port, String user, String keyFile) {
		this.ip = ip;
		this.port = port;
		this.user = user;
		this.keyFile = keyFile;
	}

	//返回命令的标准输出
	public String exec(String command) throws Exception {
		JSch jsch = new JSch();
		jsch.addIdentity(keyFile);
		Session session = jsch.getSession(user, ip, port);
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect(10000);
		try {
			ChannelExec channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand(command);
			// Standard error goes to this process's stderr and not into the result; true leaves
			// System.err open when the channel closes.
			channel.setErrStream(System.err, true);
			// The stream is taken before channel.connect so no early output is lost, and
			// readAllBytes returns when the remote command closes its output.
			InputStream in = channel.getInputStream();
			channel.connect(10000);
			String output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			channel.disconnect();
			return output;
		} finally {
			session.disconnect();
		}
	}
}
