package com.cydenia.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key made from the MD5 of the given key; the ciphertext is Base64.
 */
public final class AesUtil {

	public static String encrypt(String key, String text) throws GeneralSecurityException {
		return Base64.encodeToString(crypt("AES", 16, key, Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)),
				Base64.NO_WRAP);
	}

	public static String decrypt(String key, String text) throws GeneralSecurityException {
		return new String(crypt("AES", 16, key, Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)),
				StandardCharsets.UTF_8);
	}

	/**
	 * Runs a block cipher in ECB mode with PKCS5 padding, its key the first keyLength bytes of the
	 * MD5 of the given key.
	 */
	static byte[] crypt(String algorithm, int keyLength, String key, int mode, byte[] data)
			throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(Md5Util.digest(key), keyLength), algorithm));
		return cipher.doFinal(data);
	}
}
