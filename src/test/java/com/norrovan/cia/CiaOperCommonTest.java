package com.norrovan.cia;

import com.alibaba.fastjson.JSONObject;
import com.norrovan.pub.HttpCommon;

import org.junit.Assert;
import org.junit.Test;

/**
 * 经由CIA代理
 */
public class CiaOperCommonTest {
	private final CiaOperCommon ciaOper = new CiaOperCommon(new HttpCommon("127.0.0.1", 8080));
	private final String mobile = "137" + (System.nanoTime() % 100000000L);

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

	@Test
	public void refusals() throws Exception {
		Assert.assertTrue(ciaOper.registerMobileUser(mobile, "pw1", "YOUR_APP_KEY", "YOUR_APP_SECRET"));
		Assert.assertFalse(ciaOper.registerMobileUser(mobile, "pw2", "YOUR_APP_KEY", "YOUR_APP_SECRET"));
		Assert.assertNull(ciaOper.getToken(mobile, "wrong", ciaOper.getCodeValue()));
		Assert.assertNull(ciaOper.getOrgIdByOrgAccount("jctestclouddemo999", "YOUR_APP_KEY", "YOUR_APP_SECRET"));
	}
}
