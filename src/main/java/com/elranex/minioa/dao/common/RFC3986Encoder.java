/*
 * Percent-encodes text byte by byte over its UTF-8 form, keeping only letters, digits and "-._~"
 * as they are. Encode passes null through unchanged, while UrlEncode turns null into an empty
 * string and otherwise calls Encode.
 */
package com.elranex.minioa.dao.common;

import java.nio.charset.StandardCharsets;

/**
 * RFC 3986 百分号编码：UTF-8 字节中除非保留字符（A-Z a-z 0-9 - . _ ~）外都编码为 %XX，
 * 空格为 %20（不是 +）。
 */
public class RFC3986Encoder {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 编码；null 为空字符串
	 */
	public static String UrlEncode(String value) {
		if (value == null)
			return "";
		return Encode(value);
	}

	public static String Encode(String value) {
		if (value == null)
			return null;
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (byte b : bytes) {
			// Java bytes are signed, so masking brings them into 0..255; for example the byte -28
			// becomes 228 and is written as %E4.
			int c = b & 0xFF;
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '.' || c == '_' || c == '~') {
				sb.append((char) c);
			} else {
				// The high and low four bits index the hex table; a space (32) gives 2 and 0, so
				// it becomes %20.
				sb.append('%').append(HEX[c >> 4]).append(HEX[c & 0x0F]);
			}
		}
		return sb.toString();
	}
}
