/*
 * Base class for the test helpers. It loads conf/client.properties once, when the class is
 * initialized, and builds DB, HTTP and SSH helpers from those settings.
 */
package com.norrovan.tools;

import com.norrovan.pub.DbCommon;
import com.norrovan.pub.HttpCommon;
import com.norrovan.pub.ShellCommon;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class NorrovanAutoTestFrame {
	//框架的客户端配置，只加载一次
	protected static final Properties clientPro = new Properties();

	static {
		try (FileReader reader = new FileReader("conf/client.properties")) {
			clientPro.load(reader);
		} catch (IOException e) {
			// A missing or unreadable file fails class initialization, and every later use of the
			// class then throws NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	public DbCommon newDbCommon(String url, String user, String password) {
		return new DbCommon(url, user, password);
	}

	public HttpCommon newHttpCommon() {
		return new HttpCommon();
	}

	public static ShellCommon newShellCommon(String ip) {
		// Port, user and key file come from the client file and are the same for every host; only
		// the IP changes, and a missing shellPort makes parseInt throw.
		return new ShellCommon(ip, Integer.parseInt(clientPro.getProperty("shellPort")),
				clientPro.getProperty("shellUser"), clientPro.getProperty("shellKey"));
	}
}
