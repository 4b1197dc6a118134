/*
 * Sends a single HTTP request with HttpURLConnection, directly or through an HTTP proxy, and
 * returns the status, headers and body as an HttpResponse. generatorHttpParams builds the query
 * string that doHttp appends to the URL. A non-null body is posted as form data, and the body of
 * an error status is read as well.
 */
package com.norrovan.pub;

import com.norrovan.struct.HttpMethodEnum;
import com.norrovan.struct.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpCommon {
	/**
	 * Stays NO_PROXY unless the two-argument constructor replaces it.
	 */
	private Proxy proxy = Proxy.NO_PROXY;

	public HttpCommon() {
	}

	//经由HTTP代理访问
	public HttpCommon(String proxyIp, int proxyPort) {
		this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyIp, proxyPort));
	}

	//k=v&k=v，UTF-8编码
	public String generatorHttpParams(Map<String, String> params) {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The separator goes only between pairs, so an empty map gives an empty string; e.g.
			// {a=1, b=x y} gives a=1&b=x+y in the map's iteration order.
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append("=")
					.append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	public HttpResponse doHttp(String url, HttpMethodEnum method, Map<String, String> header,
			Map<String, String> getParams, byte[] body, boolean followRedirects) throws IOException {
		if (getParams != null && !getParams.isEmpty()) {
			url = url + (url.contains("?") ? "&" : "?") + generatorHttpParams(getParams);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
		conn.setRequestMethod(method.name());
		// With false, a 3xx answer is returned as it is, so the caller can read its Location
		// header.
		conn.setInstanceFollowRedirects(followRedirects);
		// A connect or read timeout comes out as an IOException, which restartModule treats as not
		// up yet.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(60000);
		if (header != null) {
			for (Map.Entry<String, String> entry : header.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		if (body != null) {
			conn.setDoOutput(true);
			// Set after the caller's headers, so it replaces any Content-Type they passed.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
		}
		// getResponseCode sends the request; for 400 and above getInputStream throws, so the body
		// comes from the error stream.
		int statusCode = conn.getResponseCode();
		byte[] data;
		try (InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
			// getErrorStream can return null, for example when the server sent no body, and that
			// case gives an empty array.
			data = in == null ? new byte[0] : in.readAllBytes();
		}
		return new HttpResponse(statusCode, conn.getHeaderFields(), data);
	}
}
