/*
 * HTTP methods that doHttp accepts; the constant's name goes to setRequestMethod unchanged.
 */
package com.norrovan.struct;

public enum HttpMethodEnum {
	GET, POST
}
