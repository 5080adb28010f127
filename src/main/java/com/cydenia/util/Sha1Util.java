package com.cydenia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a text's UTF-8 bytes, in lower-case hex.
 */
public final class Sha1Util {

	public static String hash(String text) throws NoSuchAlgorithmException {
		return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// & 0xff makes a byte of -1 print as "ff"; %02x keeps leading zeros, so 10 prints as
			// "0a".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
