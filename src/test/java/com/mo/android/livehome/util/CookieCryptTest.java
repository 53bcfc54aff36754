/*
 * Checks that CookieCrypt turns text with non-ASCII characters into a string of only Base64
 * characters, gives it back under the same key, and not under another key.
 */
package com.mo.android.livehome.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookieCryptTest {
	@Test
	public void sameKeyGivesTheTextBackAndAnotherKeyDoesNot() throws Exception {
		String text = "3f2a#o##o#livehome#o#1#o#主题";
		// Separate instances on each side show that the key alone, not state kept by an instance,
		// decides decryption.
		String sealed = new CookieCrypt("COOKIE_CRYPT_KEY").encrypt(text);
		assertTrue(sealed.matches("[A-Za-z0-9+/=]+"));
		assertNotEquals(text, sealed);
		assertEquals(text, new CookieCrypt("COOKIE_CRYPT_KEY").decrypt(sealed));
		try {
			assertNotEquals(text, new CookieCrypt("likeapps").decrypt(sealed));
		} catch (Exception expected) {
			// a wrong key most often fails the padding check
		}
	}
}
