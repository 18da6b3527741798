/*
 * encrypt returns the IV followed by the ciphertext; decrypt reads the first 16 bytes as the IV
 * and the rest as ciphertext, so it undoes only encrypt's output made with the same key string.
 * Example: 20 bytes of data pad to 32 bytes, giving 48 bytes of output.
 */
package com.fendedex.model;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding keyed by the SHA-256 of the caller's key string; the random 16-byte IV
 * leads the encrypted bytes.
 */
class CipherUtil {

	private static final String TRANSFORM = "AES/CBC/PKCS5Padding";

	static byte[] encrypt(byte[] data, String key) throws GeneralSecurityException {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORM);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(data);
		byte[] out = Arrays.copyOf(iv, iv.length + body.length);
		System.arraycopy(body, 0, out, iv.length, body.length);
		return out;
	}

	static byte[] decrypt(byte[] data, String key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORM);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, 16));
		// A wrong key or damaged data usually fails the padding check and throws a
		// GeneralSecurityException; input shorter than 16 bytes fails when the IV is read.
		return cipher.doFinal(data, 16, data.length - 16);
	}

	private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
		// SHA-256 yields 32 bytes, so the key is always AES-256, whatever the length of the
		// string.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(digest, "AES");
	}
}
