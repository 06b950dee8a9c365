/*
 * Converts game values to and from delimited text, and obscures that text for transfer. The join
 * methods all build their strings through joinStringArray, and the split methods reverse them
 * through splitArray. encrypt and decrypt both run the same xor, with UTF-8 on the text side and
 * Base64 on the wire side. No state is shared between calls except the two boolean spellings, so
 * the methods can be called in any order.
 */
package com.game.good.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Static helpers for text data: joining and splitting with a literal delimiter, booleans as
 * text, digits of a number, the date, and the keyed encoding used on the network.
 */
public class Common {
	/**
	 * Only this exact spelling reads back as true; convertStringToBoolean treats any other text as
	 * false.
	 */
	static final String TRUE = "true";
	static final String FALSE = "false";

	// Decimal digits, most significant first; 0 gives {0}.
	public static int[] getNumberArray(int value) {
		// e.g. 305 gives "305", and subtracting '0' from each char gives {3, 0, 5}.
		String s = String.valueOf(value);
		int[] ret = new int[s.length()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = s.charAt(i) - '0';
		}
		return ret;
	}

	// Local date and time, e.g. "2024/05/01 13:45:10"; no tab or newline.
	public static String getDateTimeString() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	public static String convertBooleanToString(boolean value) {
		return value ? TRUE : FALSE;
	}

	public static boolean convertStringToBoolean(String value) {
		// Compares exactly, so "True" or "1" give false; a null value throws NullPointerException.
		return value.equals(TRUE);
	}

	// Joined by the literal delimiter, with empty elements kept; an empty array gives "".
	public static String joinStringArray(String[] values, String delim) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(delim);
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	public static String joinIntegerArray(int[] values, String delim) {
		String[] s = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			s[i] = String.valueOf(values[i]);
		}
		return joinStringArray(s, delim);
	}

	public static String joinBooleanArray(boolean[] values, String delim) {
		String[] s = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			s[i] = convertBooleanToString(values[i]);
		}
		return joinStringArray(s, delim);
	}

	public static int[] splitToIntegerArray(String data, String delim) {
		String[] s = splitArray(data, delim);
		int[] ret = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			// e.g. "3,1,4" with "," gives {3, 1, 4}; a part that is not a decimal int throws
			// NumberFormatException.
			ret[i] = Integer.parseInt(s[i]);
		}
		return ret;
	}

	public static boolean[] splitToBooleanArray(String data, String delim) {
		String[] s = splitArray(data, delim);
		boolean[] ret = new boolean[s.length];
		for (int i = 0; i < s.length; i++) {
			ret[i] = convertStringToBoolean(s[i]);
		}
		return ret;
	}

	// Inverse of the join methods for values that are never empty, so "" is the empty array.
	static String[] splitArray(String data, String delim) {
		// Without this check "".split would give one empty element, which Integer.parseInt would
		// reject.
		if (data.length() == 0) {
			return new String[0];
		}
		// Pattern.quote makes a delimiter such as "|" or "." literal, and the limit -1 keeps
		// trailing empty elements, so "a,b," gives {"a", "b", ""}.
		return data.split(Pattern.quote(delim), -1);
	}

	/**
	 * Splits at up to count occurrences of the literal delimiter; the text after the last split,
	 * later delimiters included, is the next element. Always count + 1 elements, missing ones "":
	 * ("a=b=c", "=", 1) gives {"a", "b=c"} and ("", "=", 1) gives {"", ""}.
	 */
	public static String[] splitString(String data, String delim, int count) {
		String[] ret = new String[count + 1];
		Arrays.fill(ret, "");
		int start = 0;
		int i = 0;
		// When a delimiter is missing, the loop stops early with i at the slot that takes the
		// rest, so ("a", "=", 2) gives {"a", "", ""}.
		for (; i < count; i++) {
			int end = data.indexOf(delim, start);
			if (end < 0) {
				break;
			}
			ret[i] = data.substring(start, end);
			// Skips the whole delimiter, so delimiters longer than one character work.
			start = end + delim.length();
		}
		ret[i] = data.substring(start);
		return ret;
	}

	/**
	 * The UTF-8 bytes of text XORed with those of key, in Base64 without line breaks, so the
	 * result is one line of A-Z, a-z, 0-9, '+', '/' and '='.
	 */
	public static String encrypt(String text, String key) {
		return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
	}

	// Inverse of encrypt; text that is not Base64 throws IllegalArgumentException.
	public static String decrypt(String text, String key) {
		// Uses the same xor as encrypt, because XOR with the same key byte twice gives the
		// original byte back.
		return new String(xor(Base64.decode(text, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
	}

	static byte[] xor(byte[] data, String key) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++) {
			// The key repeats cyclically: with a 3-byte key, data byte 4 uses key byte 1. The
			// array is changed in place and returned; both callers pass a new array from getBytes
			// or Base64.decode.
			data[i] ^= k[i % k.length];
		}
		return data;
	}
}
