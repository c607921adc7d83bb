package com.lantalix.fd.utils;

public class StringUtil {

	/**
	 * False for null and for text that is only whitespace.
	 */
	public static boolean isNotNull(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * Cosine of an angle given in degrees.
	 */
	public static double cos(double degree) {
		return Math.cos(Math.toRadians(degree));
	}

	/**
	 * Sine of an angle given in degrees.
	 */
	public static double sin(double degree) {
		return Math.sin(Math.toRadians(degree));
	}
}
