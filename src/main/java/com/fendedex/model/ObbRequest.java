package com.fendedex.model;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * Obfuscates the values ExpansionFileSet keeps, with a key made from the salt, the package name
 * and the device id, so stored values only read back on the same device and app. Each value is
 * bound to the name it is stored under.
 */
final class ObbRequest {

	private final String key;

	ObbRequest(byte[] salt, String packageName, String deviceId) {
		key = Base64Codec.encode(salt) + packageName + deviceId;
	}

	String obfuscate(String value, String name) throws GeneralSecurityException {
		return Base64Codec.encode(CipherUtil.encrypt((name + "\n" + value).getBytes(StandardCharsets.UTF_8), key));
	}

	/**
	 * Gives the stored value back, or throws when it was not made here for this name.
	 */
	String unobfuscate(String stored, String name) throws GeneralSecurityException {
		String s = new String(CipherUtil.decrypt(Base64Codec.decode(stored), key), StandardCharsets.UTF_8);
		if (!s.startsWith(name + "\n")) {
			throw new GeneralSecurityException("value not stored for " + name);
		}
		return s.substring(name.length() + 1);
	}
}
