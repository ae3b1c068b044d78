/*
 * Holds last-modified date strings per API URL in memory. isValid returns true for an unknown URL;
 * otherwise it returns what TimeFormatter.isHttpDateExpired gives for the stored date.
 */
package com.jalvirex.caipiao.net;

import com.jalvirex.caipiao.commons.util.TimeFormatter;

import java.util.HashMap;
import java.util.Map;

public class RuleCache {

	private static Map<String,String> rules = new HashMap<String, String>();
	
	
	public static void putRule(String apiUrl,String lastModified) {
		rules.put(apiUrl, lastModified);
	}
	
	public static boolean isValid(String apiUrl) {
		if(rules.containsKey(apiUrl)) {
			String strDate = rules.get(apiUrl);
			return TimeFormatter.isHttpDateExpired(strDate);
		}else {
			return true;
		}
	}

}
