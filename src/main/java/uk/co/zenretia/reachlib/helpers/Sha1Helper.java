/*
 * Hashes a string's UTF-8 bytes with SHA-1, as raw bytes or as hex. Equal strings always give
 * equal results, which the cache file names built from it rely on.
 */
package uk.co.zenretia.reachlib.helpers;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of the UTF-8 bytes of a string.
 */
public class Sha1Helper {

	public static byte[] bytesFromString(String text) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has SHA-1.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The hash in lower-case hex, 40 characters.
	 */
	public static String hexStringFromString(String text) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytesFromString(text)) {
			// %02x prints a byte as unsigned two-digit hex, so -1 becomes "ff" and 10 becomes
			// "0a"; 20 bytes make 40 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
