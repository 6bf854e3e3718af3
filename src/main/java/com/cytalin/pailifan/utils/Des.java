/*
 * Encrypts a string with DES in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes of the KEY
 * constant, and returns the cipher text as Base64 without line breaks.
 */
package com.cytalin.pailifan.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Des {
	private static final String KEY = "pailifan";

	public static String encryptDES(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
