package com.cydenia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text's UTF-8 bytes.
 */
public final class Md5Util {

	public static String encrypt(String text) throws NoSuchAlgorithmException {
		return Sha1Util.hex(digest(text));
	}

	/**
	 * Package-private so other helpers get the raw 16 bytes; encrypt turns them into 32 hex
	 * characters.
	 */
	static byte[] digest(String text) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
	}
}
