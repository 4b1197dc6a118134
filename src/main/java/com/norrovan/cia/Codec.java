/*
 * Hashes a string with MD5 over its UTF-8 bytes.
 */
package com.norrovan.cia;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Codec {
	//UTF-8字节的MD5，小写十六进制
	public static String hexMD5(String value) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
		// Signum 1 makes the digest an unsigned number, and %032x restores the leading zeros that
		// BigInteger drops, so the result is always 32 characters.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
