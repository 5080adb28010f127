package com.cydenia.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * DES with a key made from the MD5 of the given key; the ciphertext is Base64.
 */
public final class DesUtil {

	/**
	 * DES takes an 8-byte key, the 8 passed here. Base64.NO_WRAP keeps the ciphertext on one line.
	 */
	public static String encrypt(String key, String text) throws GeneralSecurityException {
		return Base64.encodeToString(AesUtil.crypt("DES", 8, key, Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)),
				Base64.NO_WRAP);
	}

	/**
	 * Takes what encrypt returned, with the same key text.
	 */
	public static String decrypt(String key, String text) throws GeneralSecurityException {
		return new String(AesUtil.crypt("DES", 8, key, Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)),
				StandardCharsets.UTF_8);
	}
}
