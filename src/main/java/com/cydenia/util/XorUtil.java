package com.cydenia.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * XORs a text's UTF-8 bytes with the key's, repeated; the ciphertext is Base64.
 */
public final class XorUtil {

	/**
	 * Unlike DesUtil, the text comes before the key.
	 */
	public static String encrypt(String text, String key) {
		return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
	}

	public static String decrypt(String text, String key) {
		return new String(xor(Base64.decode(text, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
	}

	private static byte[] xor(byte[] data, String key) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++) {
			// The key repeats: with a 3-byte key, byte 3 uses key byte 0. data is changed in
			// place. An empty key throws.
			data[i] ^= k[i % k.length];
		}
		return data;
	}
}
