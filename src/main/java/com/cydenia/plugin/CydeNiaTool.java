/*
 * Runs string utilities (hash code, UUID, MD5, SHA-1, XOR, AES, DES and RC4) on arguments given as
 * a JSON array and sends the result back. Data that is not a JSON array, a missing element or a
 * failing utility ends in STATUS_EXCEPTION.
 */
package com.cydenia.plugin;

import com.cydenia.util.AesUtil;
import com.cydenia.util.DesUtil;
import com.cydenia.util.Md5Util;
import com.cydenia.util.Rc4Util;
import com.cydenia.util.Sha1Util;
import com.cydenia.util.XorUtil;

import java.util.UUID;

import org.json.JSONArray;

public class CydeNiaTool extends CydeNiaPlugin {
	/**
	 * 工具模块：hashCode、UUID、MD5、SHA-1、XOR、AES、DES、RC4
	 */
	@Override
	public final void execute(String action, String data, CydeNiaCallbackContext context) {
		try {
		    JSONArray array = new JSONArray(data);
		    if ("getHashCode".equals(action)) {
		    	String text = array.getString(0);
		    	// String.hashCode multiplies each char by 31 raised to its distance from the end
		    	// and sums the products, so "ab" gives 97*31+98 = 3105; the reply is an int.
		    	int hashCode = text.hashCode();
		    	context.sendResult(1, hashCode);
			} else if ("getUUID".equals(action)) {
				// Elements 0 and 1 become the most and least significant 64 bits, so [0,1] gives
				// 00000000-0000-0000-0000-000000000001.
				UUID uuid = new UUID(array.getLong(0), array.getLong(1));
				String uuidString = uuid.toString();
		    	context.sendResult(1, uuidString);
		    } else if ("MD5Encrypt".equals(action)) {
		    	JSONArray md5String = new JSONArray();
		    	int size = array.length();
		    	// Only this action hashes every element, replying with an array in the same order;
		    	// the others read just the first one or two elements and ignore the rest.
		    	for(int i=0; i<size; i++){
		    		md5String.put(Md5Util.encrypt(array.getString(i)));
		    	}
		    	context.sendResult(1, md5String);
			} else if ("SHA1Encrypt".equals(action)) {
		    	String sha1String = Sha1Util.hash(array.getString(0));
		    	context.sendResult(1, sha1String);
		    	
		    } else if ("XOREncrypt".equals(action)) {
		    	// The data parameter is reused to hold the result, since its contents were already
		    	// parsed into array.
		    	data = XorUtil.encrypt(array.getString(0), array.getString(1));
		    	context.sendResult(1, data);
		    } else if ("XORDecrypt".equals(action)) {
		        data = XorUtil.decrypt(array.getString(0), array.getString(1));
		    	context.sendResult(1, data);
		    	
			} else if ("AESEncrypt".equals(action)) {
		    	// AES加密
		    	String encodeString = AesUtil.encrypt(array.getString(1), array.getString(0));
            	context.sendResult(1, encodeString);
			} else if ("AESDecrypt".equals(action)) {
		    	// AES解密
            	String decodeString = AesUtil.decrypt(array.getString(1), array.getString(0));
            	context.sendResult(1, decodeString);
            	
		    } else if ("DESEncrypt".equals(action)) {
		    	// As with AES above and RC4 below, element 1 is passed first and element 0 second,
		    	// the reverse of the array order.
		    	String encodeString = DesUtil.encrypt(array.getString(1), array.getString(0));
            	context.sendResult(1, encodeString);
			} else if ("DESDecrypt".equals(action)) {
            	String decodeString = DesUtil.decrypt(array.getString(1), array.getString(0));
            	context.sendResult(1, decodeString);
            	
            } else if ("RC4Encrypt".equals(action)) {
            	// Encrypt and decrypt call the same transform with the same argument order, so
            	// both actions give the same output for the same input.
            	String encodeString = Rc4Util.transform(array.getString(1), array.getString(0));
            	context.sendResult(1, encodeString);
            } else if ("RC4Decrypt".equals(action)) {
            	String decodeString = Rc4Util.transform(array.getString(1), array.getString(0));
            	context.sendResult(1, decodeString);
            } else {
		    	context.sendResult(STATUS_INVALID_ACTION);
		    }
		} catch (Exception e) {
			context.sendResult(STATUS_EXCEPTION);
		}
	}
}
