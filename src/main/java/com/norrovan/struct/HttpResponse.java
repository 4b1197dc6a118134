/*
 * Holds one HTTP answer in the form doHttp returns it: the status code, the header fields and the
 * raw body bytes.
 */
package com.norrovan.struct;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class HttpResponse {
	private int statusCode;
	private Map<String, List<String>> headerFields;
	private byte[] body;

	public HttpResponse(int statusCode, Map<String, List<String>> headerFields, byte[] body) {
		this.statusCode = statusCode;
		this.headerFields = headerFields;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	//响应体，错误响应的也在内
	public String getString() {
		// Always decodes as UTF-8, whatever charset the response declares.
		return new String(body, StandardCharsets.UTF_8);
	}

	public Map<String, List<String>> getHeaderFields() {
		return headerFields;
	}
}
