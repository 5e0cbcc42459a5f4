/*
 * Null-tolerant conversions and simple text checks. Number and boolean parsing fall back to a
 * default instead of throwing, and getValueByKey pulls one parameter out of a query string.
 */
package com.bradeno.moa.daligov_v2.common;

import java.util.regex.Pattern;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	private final static Pattern chinese = Pattern.compile("[\u4e00-\u9fa5]+");

	private final static Pattern abc = Pattern.compile("[a-zA-Z]+");

	private final static Pattern numeric = Pattern.compile("[0-9]+");

	/**
	 * 判断给定字符串是否空白串。 空白串是指由空格、制表符、回车符、换行符组成的字符串 若输入字符串为null或空字符串，返回true
	 * 
	 * @param input
	 * @return boolean
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input))
			return true;

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only space, tab, CR and LF count as blank; a form feed or a full-width space makes
			// the string non-blank.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 字符串转整数
	 * 
	 * @param str
	 * @param defValue
	 * @return
	 */
	public static int toInt(String str, int defValue) {
		try {
			// Any failure returns defValue: null, "12 " with a trailing space, or "3000000000",
			// which overflows int.
			return Integer.parseInt(str);
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * 对象转整数(null及无法转换时返回0)
	 * 
	 * @param obj
	 * @return 转换异常返回 0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		return toInt(obj.toString(), 0);
	}

	/**
	 * 字符串转长整数
	 * 
	 * @param obj
	 * @return 转换异常返回 0
	 */
	public static long toLong(String obj) {
		try {
			return Long.parseLong(obj);
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * null转为空字符串
	 * 
	 * @param obj
	 * @return
	 */
	public static String toEmpty(Object obj) {
		if (obj == null)
			return "";
		return obj.toString();
	}

	/**
	 * 字符串转布尔值
	 * 
	 * @param b
	 * @return "true"返回true，其余返回false
	 */
	public static boolean toBool(String b) {
		return Boolean.parseBoolean(b);
	}

	/**
	 * 是否全部为汉字
	 */
	public static boolean isChinese(String str) {
		// The pattern needs at least one character, so an empty string gives false. A null
		// argument throws, unlike the converters above.
		return chinese.matcher(str).matches();
	}

	/**
	 * 是否全部为字母
	 */
	public static boolean isABC(String str) {
		return abc.matcher(str).matches();
	}

	/**
	 * 是否全部为数字
	 */
	public static boolean isNumeric(String str) {
		return numeric.matcher(str).matches();
	}

	/**
	 * 取url中参数key的值，url为null或没有该参数时返回空字符串
	 * 
	 * @param url
	 *            如 http://h/page?kind=1&id=2
	 * @param key
	 * @return
	 */
	public static String getValueByKey(String url, String key) {
		if (url == null)
			return "";
		String query = url;
		int index = url.indexOf('?');
		if (index >= 0) {
			query = url.substring(index + 1);
		}
		// For key "id" and "h/page?kind=1&id=2", the pieces are "kind=1" and "id=2", giving "2".
		// Keys match exactly and case-sensitively, and the first match wins. Pieces with no name
		// before '=' are skipped, and the value is returned without decoding.
		String[] params = query.split("&");
		for (String param : params) {
			int eq = param.indexOf('=');
			if (eq > 0 && param.substring(0, eq).equals(key)) {
				return param.substring(eq + 1);
			}
		}
		return "";
	}
}
