/*
 * Hashes a file with MD5 by streaming it through a digest, so the file is never held in memory
 * whole.
 */
package obrolio.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

	/**
	 * The MD5 of the file's content as lower-case hex.
	 */
	public static String computeMD5(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		try (InputStream in = new DigestInputStream(Files.newInputStream(file.toPath()), digest)) {
			in.transferTo(java.io.OutputStream.nullOutputStream());
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			// %02x pads and prints each byte as unsigned: 0x0a gives "0a" and -1 gives "ff", so 16
			// bytes make 32 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
