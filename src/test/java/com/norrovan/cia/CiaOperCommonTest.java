package com.norrovan.cia;

import com.alibaba.fastjson.JSONObject;
import com.norrovan.pub.HttpCommon;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Assert;
import org.junit.Test;

/**
 * 经由CIA代理
 */
public class CiaOperCommonTest {
	private final CiaOperCommon ciaOper = new CiaOperCommon(new HttpCommon("127.0.0.1", 8080));
	/**
	 * 137 plus the last eight digits of nanoTime; JUnit creates a new instance for each test
	 * method, so each test gets its own number.
	 */
	private final String mobile = String.format("137%08d", Math.floorMod(System.nanoTime(), 100000000L));

	/**
	 * Runs the whole sequence; each step uses the token from the steps before it.
	 */
	@Test
	public void signInSubscribeAndLookUpOrgs() throws Exception {
		Assert.assertTrue(ciaOper.registerMobileUser(mobile, "pw1", "YOUR_APP_KEY", "YOUR_APP_SECRET"));
		String code = ciaOper.getCodeValue();
		Assert.assertNotNull(code);
		JSONObject token = ciaOper.getToken(mobile, "pw1", code);
		Assert.assertNotNull(token);
		Assert.assertTrue(ciaOper.subscribeApps(token.getString("accessToken"), "7", "YOUR_APP_KEY"));
		Assert.assertNotNull(ciaOper.getTokenByOrgId(token.getString("orgId")));
		Assert.assertEquals("90000005534", ciaOper.getOrgIdByOrgAccount("jctestclouddemo011", "YOUR_APP_KEY", "YOUR_APP_SECRET"));
	}

	/**
	 * Expects a second registration of the same number to be refused, a wrong password to give no
	 * token and an unknown org account to give null.
	 */
	@Test
	public void refusals() throws Exception {
		Assert.assertTrue(ciaOper.registerMobileUser(mobile, "pw1", "YOUR_APP_KEY", "YOUR_APP_SECRET"));
		Assert.assertFalse(ciaOper.registerMobileUser(mobile, "pw2", "YOUR_APP_KEY", "YOUR_APP_SECRET"));
		Assert.assertNull(ciaOper.getToken(mobile, "wrong", ciaOper.getCodeValue()));
		Assert.assertNull(ciaOper.getOrgIdByOrgAccount("jctestclouddemo999", "YOUR_APP_KEY", "YOUR_APP_SECRET"));
	}

	@Test
	public void authCodeLastOrMissingInTheRedirect() throws Exception {
		// A one-element array so the handler lambda can read a value that the test changes later.
		String[] location = {"http://www.baidu.com?state=xxsss&auth_code=c1"};
		// Port 0 lets the system pick a free port, read back later through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Location", location[0]);
			// Length -1 sends the 302 with no body.
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.start();
		try {
			// The stub is set as the proxy, so the request getCodeValue sends through it reaches
			// the stub, which answers with a redirect to location[0].
			CiaOperCommon oper = new CiaOperCommon(new HttpCommon("127.0.0.1", server.getAddress().getPort()));
			Assert.assertEquals("c1", oper.getCodeValue());
			// Without an auth_code parameter in the redirect, getCodeValue is expected to return
			// null.
			location[0] = "http://www.baidu.com?state=xxsss";
			Assert.assertNull(oper.getCodeValue());
		} finally {
			server.stop(0);
		}
	}
}
