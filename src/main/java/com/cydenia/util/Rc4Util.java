package com.cydenia.util;

import java.nio.charset.StandardCharsets;

/**
 * RC4 over a text's characters: each is XORed with a byte of the key stream, so the same call
 * with the same key turns the result back.
 */
public final class Rc4Util {

	/**
	 * The key must not be empty, or i % k.length throws.
	 */
	public static String transform(String key, String text) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		char[] out = text.toCharArray();
		for (int n = 0, i = 0, j = 0; n < out.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
			// Only the low 8 bits of each char change, e.g. 'A' (0x41) ^ 0x2A gives 'k' (0x6B).
			out[n] ^= s[(s[i] + s[j]) & 0xff];
		}
		return new String(out);
	}
}
