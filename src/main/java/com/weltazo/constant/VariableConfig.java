/*
 * Static configuration: the ten event names GamerCenter records, and an ordered map of
 * form-escaping replacements.
 */
package com.weltazo.constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class VariableConfig {
	/** GamerCenter 记录的全部事件 */
	public static ArrayList<String> events = new ArrayList<String>(Arrays.asList("login", "gender",
			"age", "level", "gameServer", "accountType", "buyGift", "logout", "exit", "location"));
	/** 表单中需要转义的字符，按顺序替换 */
	public static final Map<String, String> encodeMap = new LinkedHashMap<String, String>();
	static {
		// Percent goes first: "a&b%" becomes "a&b%25", then "a%26b%25"; in the reverse order the %
		// of %26 would be escaped again into %2526.
		encodeMap.put("%", "%25");
		encodeMap.put("&", "%26");
	}
}
