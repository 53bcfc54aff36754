/*
 * Wraps one AES key; each call makes its own Cipher, so separate calls share no cipher state.
 */
package com.mo.android.livehome.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keyed encoding of the servers' "a=" parameters and of a downloaded theme's "theme" file:
 * AES over a key made from the hex MD5 of the key string, written as one line of Base64. The same
 * key string gives the text back.
 */
public class CookieCrypt {
	private final SecretKeySpec mKey;

	public CookieCrypt(String key) {
		// The 32 hex digits of the MD5 become 32 key bytes, so the cipher runs AES with a 256-bit
		// key.
		mKey = new SecretKeySpec(Utils.MD5(key).getBytes(), "AES");
	}

	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, mKey);
		return Base64.encodeToString(cipher.doFinal(text.getBytes(Constant.ENCODING_UTF8)), Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, mKey);
		// Text that is not valid Base64, or that was made with another key string, throws from
		// decode or doFinal.
		return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), Constant.ENCODING_UTF8);
	}
}
