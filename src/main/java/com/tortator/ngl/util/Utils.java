package com.tortator.ngl.util;

import com.tortator.ngl.ui.SystemConfigItem;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class Utils {
	/** 接口地址，以 "/" 结尾，后面直接接路径，如 APPIP + "user/task" */
	public static String APPIP = SystemConfigItem.ip_url + "/";

	/**
	 * Eleven digits: a leading 1, then 3 to 9, then nine more digits.
	 */
	private static final Pattern TEL = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * 密码的 MD5，32 位小写十六进制
	 */
	public static String MD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff stops negative bytes from sign-extending, so each byte gives exactly
				// two digits. For example, byte -1 gives "ff", and the 16 bytes give 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5 and UTF-8, so these exceptions are only wrapped
			// unchecked.
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** 11 位手机号 */
	public static boolean isTelNo(String tel) {
		// null gives false rather than throwing.
		return tel != null && TEL.matcher(tel).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
