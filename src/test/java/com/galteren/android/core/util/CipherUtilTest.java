package com.galteren.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.GeneralSecurityException;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
// Plain application: these rules need none of the app's start-up.
@Config(application = Application.class)
public class CipherUtilTest {

	@Test
	public void roundTripBothWays() throws Exception {
		// Non-ASCII text checks that the round trip keeps every character and does not only handle
		// ASCII.
		String json = "[{\"dialogID\":12,\"title\":\"Café 咖啡\"}]";
		String sealed = CipherUtil.encrypt(json);
		assertEquals(json, CipherUtil.decrypt(sealed));
		// The stored password is encrypted with a Context and decrypted without one on relogin.
		assertEquals("s3cret", CipherUtil.decrypt(CipherUtil.encrypt(null, "s3cret")));
		// A fresh IV each time: the same text never gives the same cipher text.
		assertNotEquals(sealed, CipherUtil.encrypt(json));
	}

	@Test
	public void foreignOrDamagedTextIsRejected() throws Exception {
		String sealed = CipherUtil.encrypt("{\"key\":\"value\"}");
		byte[] raw = Base64.getDecoder().decode(sealed);
		// A one-bit change in the last byte must be rejected, not decrypted into altered text.
		raw[raw.length - 1] ^= 1;
		// The inputs are plain JSON, a plain password, an empty string, a damaged sealed text and
		// valid Base64 of 40 zero bytes. None of them came from encrypt.
		String[] foreign = { "{\"key\":\"value\"}", "plainpassword", "", Base64.getEncoder().encodeToString(raw),
				Base64.getEncoder().encodeToString(new byte[40]) };
		for (String text : foreign) {
			try {
				CipherUtil.decrypt(text);
				fail("decrypted foreign text: " + text);
			} catch (GeneralSecurityException expected) {
			}
		}
	}
}
