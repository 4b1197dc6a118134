/*
 * Wraps calls to a remote user and authorization service over HTTP. Each method builds a query
 * string or a form body, sends it through the injected HttpCommon, and reduces the reply to a
 * boolean, a string or a JSON object. Every request uses the base address in url and the Accept
 * header set in the constructor. Passwords are sent as hex MD5 digests from Codec. getCodeValue
 * returns the auth code that getToken expects, so a token request calls getCodeValue first.
 */
package com.norrovan.cia;

import com.alibaba.fastjson.JSONObject;
import com.norrovan.pub.HttpCommon;
import com.norrovan.struct.HttpMethodEnum;
import com.norrovan.struct.HttpResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CiaOperCommon {
	/**
	 * Set once in the constructor, and every request in this class goes out through it.
	 */
	private HttpCommon httpCommon = null;
	private String url = "http://cia.service.example";
	/**
	 * Shared by all six requests, and the constructor puts only the Accept header into it.
	 */
	private Map<String,String> header = new HashMap<String, String>();
	

	public CiaOperCommon(HttpCommon httpCommon){
		this.httpCommon = httpCommon;
		header.put("Accept","*/*");
	}
	
	//注册公有云用户
	public boolean registerMobileUser(String mobile, String passWord, String appKey, String appSecret) throws Exception {
		// The user fields go as one JSON string in the entUserInfo form field, next to appKey and
		// appSecret. The method returns true only for HTTP 200 with a result field of true; any
		// other status returns false without parsing the body.
		int rsCode = 0;
		String urlString = url + "/special_api/v1/orgUser/registerEnterpriseWithMobileWithOutActive";
						
		Map<String, String> getParams = new HashMap<String,String>();
		JSONObject object=new JSONObject();
		object.put("password", Codec.hexMD5(passWord));
		object.put("mobile", mobile);
		object.put("originCode", "xiaoshoujiayuan");
		object.put("passwordLevel", "2");
		object.put("cooperationOrigin", "xiaoshoujiayuan");
		
		getParams.put("appKey", appKey);
		getParams.put("appSecret", appSecret);
		getParams.put("entUserInfo", object.toJSONString());
		
		HttpResponse response = httpCommon.doHttp(urlString, HttpMethodEnum.POST, header, null,
				 httpCommon.generatorHttpParams(getParams).getBytes(),false);
		rsCode = response.getStatusCode();
		String responseBody=response.getString();
		System.out.println("successOfRegister:"+rsCode+":"+responseBody);
		JSONObject responseObject = rsCode == 200 ? JSONObject.parseObject(responseBody) : null; //出错时的应答可能不是JSON
		// The status check runs first, so getBooleanValue is never reached on the null object, and
		// a missing result field counts as false.
		if(rsCode == 200 && responseObject.getBooleanValue("result")){
			return true;
		}
		return false;
	}
	
	
	//获取auth_code
	public String getCodeValue() throws Exception {
		int rsCode = 0;
		// The auth code is read from the redirect's Location header rather than from the body, so
		// this query carries fixed client, state and redirect values.
		String urlString = url+"/internal_api/authorize?client_id=newapp&state=xxsss&redirect_uri=http://www.baidu.com";
		HttpResponse response = httpCommon.doHttp(urlString, HttpMethodEnum.GET, header, null, null,false);
		rsCode = response.getStatusCode();
		if (rsCode == 302) { //httpCommon 对于302应该不自动跳转，判断成功为302 
			List<String> locationList = response.getHeaderFields().get(
					"Location");
			if (locationList.size() == 1) { //Location头只会有一个返回值
				String location = locationList.get(0);
				int start = location.indexOf("auth_code=");
				if (start < 0) { //Location中没有auth_code
					return null;
				}
				String codeValue = location.substring(start);
				int end = codeValue.indexOf("&");
				// Skips the 10 characters of "auth_code=" and stops at the next ampersand. For
				// example, with auth_code=ab12&state=x the end index is 14, so the result is ab12.
				codeValue = codeValue.substring(10, end < 0 ? codeValue.length() : end); //auth_code可能是最后一个参数
				System.out.println("auth_code=" + codeValue);
				return codeValue;
			}
		}
		// Any status other than 302, or a Location header with more or fewer than one value, gives
		// null.
		return null;
	}
	
	//获取token accessToken
	public JSONObject getToken(String userName, String passWord,
			String codeValue) throws Exception {
		int rsCode = 0;
		String urlString = url + "/internal_api/authentication";
		// Sends the code from getCodeValue with the user name and MD5 password as form fields; a
		// 200 reply is returned whole as parsed JSON, and any other status returns null.
		Map<String, String> getParams = new HashMap<String,String>();
						
		getParams.put("client_id","newapp");
		getParams.put("client_secret","secret");
		getParams.put("auth_username", userName);
		getParams.put("password", Codec.hexMD5(passWord));
		getParams.put("auth_code", codeValue);
		
		HttpResponse response = httpCommon.doHttp(urlString, HttpMethodEnum.POST, header, null,
				 httpCommon.generatorHttpParams(getParams).getBytes(),false);
		rsCode = response.getStatusCode();
		// The body is read once here for the log and read again below for parsing.
		System.out.println("getToken:"+response.getStatusCode()+":"+response.getString());
		
		if(rsCode == 200){
			return JSONObject.parseObject(response.getString());
		}
		return null;
	}
	
	//订阅包
	public boolean subscribeApps(String accessToken, String appId, String appKey) throws Exception {
		int rsCode = 0;
		// The access token goes in the query string, while the app identifiers go as one JSON
		// string in the subInfo form field.
		String urlString = url + "/api/v1/trailServiceWithOss?access_token="+accessToken;
		Map<String, String> getParams = new HashMap<String,String>();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("appId", appId);
		jsonObj.put("appKey", appKey);
		getParams.put("subInfo", jsonObj.toString());
		HttpResponse response = httpCommon.doHttp(urlString, HttpMethodEnum.POST, header, null,
				 httpCommon.generatorHttpParams(getParams).getBytes(),false);
		rsCode = response.getStatusCode();
		String responseBody=response.getString();
		System.out.println("subscribeApps:"+rsCode+":"+responseBody);
		JSONObject responseObject = rsCode == 200 ? JSONObject.parseObject(responseBody) : null;
		// Same success rule as registration: status 200 and a result field of true.
		if(rsCode == 200 && responseObject.getBooleanValue("result")){
			return true;
		}
		return false;
	}
	
	//根据orgId获取token
	public String getTokenByOrgId(String orgId) throws Exception {
		int rsCode = 0;
		String urlString = url + "/special_api/v1/getTokenByOrgId";
		Map<String, String> getParams = new HashMap<String,String>();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("client_id", "YOUR_CLIENT_ID");
		jsonObj.put("client_secret", "YOUR_CLIENT_SECRET");
		jsonObj.put("appSecret", "YOUR_APP_SECRET");
		jsonObj.put("appKey", "YOUR_APP_KEY");
		jsonObj.put("orgId", orgId);
		
		getParams.put("subInfo", jsonObj.toString());
		HttpResponse response = httpCommon.doHttp(urlString, HttpMethodEnum.GET, header, null,
				 httpCommon.generatorHttpParams(getParams).getBytes(),false);
		rsCode = response.getStatusCode();
		String responseBody=response.getString();
		System.out.println("getTokenByOrgId:"+rsCode+":"+responseBody);
		JSONObject responseObject = rsCode == 200 ? JSONObject.parseObject(responseBody) : null;
		// On 200 the accessToken field is returned, or null if the reply lacks it; any other
		// status returns null.
		if(rsCode == 200){
			return responseObject.getString("accessToken");
		}
				
		return null;
	}
	
	//根据orgAccount获取orgId
	public String getOrgIdByOrgAccount(String orgAccount,String appKey,String appSecret) throws Exception {
		int rsCode = 0;
		String urlString = url + "/special_api/v1/organization/findOrganizationByOrgAccount";
		Map<String, String> getParams = new HashMap<String,String>();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("orgAccount", orgAccount);
		// The account is wrapped as JSON in orgInfo, while the app credentials go as plain form
		// fields.
		getParams.put("orgInfo", jsonObj.toString());
		getParams.put("appKey", appKey);
		getParams.put("appSecret", appSecret);
		
		HttpResponse response = httpCommon.doHttp(urlString, HttpMethodEnum.POST, header, null,
				 httpCommon.generatorHttpParams(getParams).getBytes(),false);
		rsCode = response.getStatusCode();
		String responseBody=response.getString();
		// Unlike the other calls, this reply is not logged.
		JSONObject responseObject = rsCode == 200 ? JSONObject.parseObject(responseBody) : null;
		// The orgId is returned only when the reply echoes the requested account. For example,
		// asking for acme and getting back another account gives null.
		if(rsCode == 200 && orgAccount.equals(responseObject.getString("orgAccount"))){
			return responseObject.getString("orgId");
		}
				
		return null;
	}
	
}
