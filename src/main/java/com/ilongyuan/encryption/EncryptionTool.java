/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as
 * single-line Base64; KEY and IV are offered as constants for callers.
 */
package com.ilongyuan.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES 加密 */
public class EncryptionTool {
	public static final String KEY = "ilongyuanWeltazo";
	public static final String IV = "weltazo160102030";

	/** AES/CBC/PKCS5Padding 加密后 Base64（一行） */
	public static String aesEncryptStringWithBase64(String text, String key, String iv) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Key and IV are the UTF-8 bytes of the strings: the key must be 16, 24 or 32 bytes
			// and the IV 16 bytes, otherwise init throws, which surfaces as IllegalStateException.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
			return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
