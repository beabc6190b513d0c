package com.dorribex.ant.util;

public class Native2AsciiUtils {
	/**
	 * Writes every character above 0x7F as a \\uXXXX escape and leaves ASCII as it is, so the
	 * text stays loadable from a properties file.
	 */
	public static String native2Ascii(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			if (c > 0x7F) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
