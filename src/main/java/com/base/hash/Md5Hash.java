/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and returns it as
 * lowercase hexadecimal, or null if hashing throws, for example on a null source.
 */
package com.base.hash;

public class Md5Hash {

	public static final String md5(final String source) {
		try {
			java.security.MessageDigest digest = java.security.MessageDigest
					.getInstance("md5");
			digest.update(source.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < messageDigest.length; i++) {
				// Each byte becomes two hex digits, so the 16-byte digest yields 32 characters.
				builder.append(String.format("%02X", messageDigest[i]));
			}
			return builder.toString().toLowerCase();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
