package com.cydenia.util;

import android.content.Context;
import android.provider.Settings;

import java.security.NoSuchAlgorithmException;

/**
 * The ODIN identifier: the SHA-1 of the device's ANDROID_ID.
 */
public final class IdentifierUtil {

	/**
	 * The same ANDROID_ID always gives the same 40 lower-case hex characters.
	 */
	public static String getOdin(Context context) throws NoSuchAlgorithmException {
		return Sha1Util.hash(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}
}
