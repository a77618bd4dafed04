/*
 * Hashes text to a SHA-1 hex string over its UTF-8 bytes.
 */
package com.ep.commons.tool.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class SecureCoderUtil {

	/** SHA-1摘要, 十六进制小写 */
	public static String sha1(String text) throws NoSuchAlgorithmException {
		// SHA-1 yields 20 bytes, so the result always has 40 lowercase hex characters.
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
	}
}
