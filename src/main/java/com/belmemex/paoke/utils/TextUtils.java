/*
 * Each check is a full-string regular-expression match. The ID check also verifies a weighted
 * checksum.
 */
package com.belmemex.paoke.utils;

import java.util.regex.Pattern;

/**
 * Checks of what the user types. Each answers false for null.
 */
public class TextUtils {
	private static final Pattern PWD = Pattern.compile("\\S{6,16}");
	/** an 11-digit mainland mobile number */
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
	/** a fixed line without its area code (the task keeps its contact phone as a number): 7 or 8 digits */
	private static final Pattern FIXED_LINE = Pattern.compile("[1-9]\\d{6,7}");
	/**
	 * 18 characters: a non-zero first digit, then 16 digits, then a digit or an X in either case.
	 */
	private static final Pattern ID_CARD = Pattern.compile("[1-9]\\d{16}[0-9Xx]");
	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String ID_CHECK_DIGITS = "10X98765432";

	/** 6 to 16 characters, none of them blank */
	public static boolean isPwd(String pwd) {
		return pwd != null && PWD.matcher(pwd).matches();
	}

	public static boolean isPhoneNO(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}

	/** a mobile number, or a fixed line without its area code */
	public static boolean isTelephoneNumber(String number) {
		return number != null && (MOBILE.matcher(number).matches() || FIXED_LINE.matcher(number).matches());
	}

	/** an 18-digit resident ID whose last character is the check digit of the first 17 */
	public static boolean isCardNumberNO(String id) {
		if (id == null || !ID_CARD.matcher(id).matches()) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// The regex has already made the first 17 characters digits, so subtracting '0' gives
			// each digit's value.
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// sum % 11 indexes ID_CHECK_DIGITS: a remainder of 0 requires 1, 2 requires X and 10
		// requires 2. A lower-case x is upper-cased before the compare.
		return ID_CHECK_DIGITS.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}
}
