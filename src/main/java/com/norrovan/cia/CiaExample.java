/*
 * Calls the CIA client once per step against the setup in conf/test.properties and prints each
 * answer. A mobile user is registered and a code is fetched and exchanged for a token. The token's
 * accessToken and orgId then feed the subscribe call and the orgId lookup, so those steps need the
 * earlier ones to succeed.
 */
package com.norrovan.cia;

import com.alibaba.fastjson.JSONObject;
import com.norrovan.pub.HttpCommon;
import com.norrovan.x3.X3Test;

import java.util.Properties;

/**
 * CIA客户端示例：注册手机用户，取auth_code，取token，订阅，按orgId取token，按orgAccount取orgId。
 * 参数：手机号（缺省为随机号码）
 */
public class CiaExample {

	public static void main(String[] args) throws Exception {
		Properties sysPro = new X3Test("test").getSysPro();
		CiaOperCommon ciaOper = new CiaOperCommon(new HttpCommon(sysPro.getProperty("ciaProxyIp"),
				Integer.parseInt(sysPro.getProperty("ciaProxyPort"))));
		// With no argument the number is 139 followed by the last eight digits of nanoTime, zero
		// padded, and floorMod keeps it non-negative; e.g. nanoTime 123456789012 gives
		// 13956789012.
		String mobile = args.length > 0 ? args[0] : String.format("139%08d", Math.floorMod(System.nanoTime(), 100000000L));
		String passWord = "YOUR_PASSWORD";
		String appKey = sysPro.getProperty("appKey");
		String appSecret = sysPro.getProperty("appSecret");

		System.out.println("registerMobileUser " + mobile + ": " + ciaOper.registerMobileUser(mobile, passWord, appKey, appSecret));
		String code = ciaOper.getCodeValue();
		System.out.println("getCodeValue: " + code);
		JSONObject token = ciaOper.getToken(mobile, passWord, code);
		System.out.println("getToken: " + token);
		// getToken can return null, and every later call reads fields of the token, so the run
		// stops here.
		if (token == null) {
			return;
		}
		System.out.println("subscribeApps: " + ciaOper.subscribeApps(token.getString("accessToken"), "7", appKey));
		System.out.println("getTokenByOrgId " + token.getString("orgId") + ": " + ciaOper.getTokenByOrgId(token.getString("orgId")));
		System.out.println("getOrgIdByOrgAccount jctestclouddemo011: "
				+ ciaOper.getOrgIdByOrgAccount("jctestclouddemo011", appKey, appSecret));
	}
}
