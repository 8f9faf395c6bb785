package com.galteren.android.core.util;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The symmetric cipher shared by the app and its servers: it encrypts the stored password and
 * decrypts the answers the servers send encrypted (open dialog search, licence key). The
 * replacement server calls {@link #encrypt(String)} to encode those answers.
 * <p>
 * Form: Base64 (no line breaks) of a 12-byte random IV followed by the AES-128/GCM cipher text
 * and its 16-byte tag, over the UTF-8 bytes of the text. The tag makes decryption of anything
 * that was not encrypted with this key fail with a GeneralSecurityException.
 * <p>
 * The Context variants use the same key, so a value encrypted one way decrypts the other way.
 */
public final class CipherUtil {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte[] KEY = {
			0x05, 0x0A, (byte) 0xec, 0x63, 0x74, (byte) 0xC2, 0x17, (byte) 0xa2,
			0x4d, (byte) 0xdd, 0x09, (byte) 0x88, 0x7E, (byte) 0xd9, 0x75, 0x24 };
	private static final SecureRandom RANDOM = new SecureRandom();

	private CipherUtil() {
	}

	/**
	 * Each call draws a new random IV, so the same text encrypts to a different string every time.
	 */
	public static String encrypt(String plainText) throws GeneralSecurityException {
		if (plainText == null) {
			throw new GeneralSecurityException("Nothing to encrypt");
		}
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(TAG_BITS, iv));
		byte[] sealed = cipher.doFinal(plainText.getBytes(UTF8));
		// IV first, then cipher text and tag. E.g. "hi" (2 bytes) gives 12 + 2 + 16 = 30 bytes, or
		// 40 Base64 characters.
		byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
		System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
		return Base64.getEncoder().encodeToString(out);
	}

	public static String decrypt(String encrypted) throws GeneralSecurityException {
		if (encrypted == null) {
			throw new GeneralSecurityException("Nothing to decrypt");
		}
		byte[] in;
		// Surrounding whitespace, such as a trailing newline in a server answer, is removed before
		// decoding.
		try {
			in = Base64.getDecoder().decode(encrypted.trim());
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("Not an encrypted string", e);
		}
		// At least 28 bytes are needed: the 12-byte IV plus the 16-byte tag, even with no cipher
		// text.
		if (in.length < IV_LENGTH + TAG_BITS / 8) {
			throw new GeneralSecurityException("Not an encrypted string");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
				new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
		// doFinal checks the tag and throws AEADBadTagException, a GeneralSecurityException, when
		// the data or key differ.
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
	}

	/**
	 * The context is not used; this and the next method only delegate.
	 */
	public static String encrypt(Context context, String plainText) throws GeneralSecurityException {
		return encrypt(plainText);
	}

	public static String decrypt(Context context, String encrypted) throws GeneralSecurityException {
		return decrypt(encrypted);
	}
}
