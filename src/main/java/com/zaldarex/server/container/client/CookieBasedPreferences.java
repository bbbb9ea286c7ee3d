package com.zaldarex.server.container.client;

import com.zaldarex.server.container.shared.datamodel.WireDomain;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of Preferences that stores preferences as a cookie named "ServerPreferencesCookie"
 */
public class CookieBasedPreferences implements Preferences {
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. This value is long, so the later multiplication by 30
	 * (2,592,000,000) does not overflow int.
	 */
	private static final long ONE_DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000;
	private static final String PREFERENCES_COOKIE = "ServerPreferencesCookie";
	private final Map<WireDomain, Map<String, String>> preferences = new HashMap<WireDomain, Map<String,String>>();

	/**
	 * Reading and then writing straight back renews the cookie's 30-day expiry. It also drops any
	 * entries whose domain id did not parse.
	 */
	public CookieBasedPreferences() {
		// load preferences from cookie
		String preferencesString = com.google.gwt.user.client.Cookies.getCookie(PREFERENCES_COOKIE);
		if (preferencesString == null) {
			preferencesString = "";
		}
		parsePreferences(preferencesString);
		savePreferences();
	}

	@Override
	public void set(WireDomain domain, String key, String value) {
		Map<String, String> map = preferences.get(domain);
		if (map == null) {
			map = new HashMap<String, String>();
			preferences.put(domain, map);
		}
		map.put(key, value);
		savePreferences();
	}

	@Override
	public void set(WireDomain domain, String key, boolean booleanValue) {
		String value = String.valueOf(booleanValue);
		set(domain, key, value);
	}

	@Override
	public String get(WireDomain domain, String key) {
		Map<String, String> map = preferences.get(domain);
		if (map == null) {
			// nothing for that domain
			return null;
		}
		return map.get(key);
	}

	@Override
	public Boolean getBoolean(WireDomain domain, String key) {
		String val = get(domain, key);
		if (val != null) {
			return Boolean.parseBoolean(val);
		}
		return null;
	}
	
	/**
	 * Format: "id=key:value,key:value#id=...", for example "5=theme:dark,rows:20#7=sort:asc". Keys
	 * and values must not contain '#', '=', ',' or ':', or they will not parse back.
	 */
	private String buildPreferencesString() {
		String outputString = "";
		for (WireDomain domain : preferences.keySet()) {
			// add id followed by '='
			outputString += domain.getId() + "=";
			
			Map<String, String> map = preferences.get(domain);
			for (String key : map.keySet()) {
				// add key, ':' then value, followed by a ','
				String value = map.get(key);
				outputString += key + ":" + value + ",";
			}
			
			// remove the last ','
			if (outputString.endsWith(",")) {
				outputString = outputString.substring(0, outputString.length() - 1);
			}
			
			// add a '#' (at the end of each domain)
			outputString += "#";
		}
		// remove the last '#'
		if (outputString.endsWith("#")) {
			outputString = outputString.substring(0, outputString.length() - 1);
		}
		return outputString;
	}
	
	private void parsePreferences(String preferencesString) {
		String[] domainPrefs = preferencesString.split("#");
		// check we have at least one
		if (domainPrefs.length > 0 && !domainPrefs[0].isEmpty()) {
			for (String domainPref : domainPrefs) {
				String[] parts = domainPref.split("=");
				String domainString = parts[0];
				try {
					// Entries whose id is not a number are skipped by the catch below.
					long dominId = Long.valueOf(domainString);
					// The WireDomain built here carries the id text as its second argument.
					WireDomain domain = new WireDomain(dominId, domainString);
					Map<String, String> map = preferences.get(domain);
					// does this domain already exist in preferences
					if (map == null) {
						map = new HashMap<String, String>();
						preferences.put(domain, map);
					}
					// now get the preferences for the domain
					String[] prefPairs = parts[1].split(",");
					for (String pairs : prefPairs) {
						String[] keyValue = pairs.split(":", -1);
						String key = keyValue[0];
						String value = keyValue[1];
						map.put(key, value);
					}
				} catch (NumberFormatException e) {
					// not a long so skip it
				}
			}
		}
	}
	
	/**
	 * The cookie is rewritten on every change and expires 30 days from the time of writing.
	 */
	private void savePreferences() {
		String preferencesString = buildPreferencesString();
		long now = System.currentTimeMillis();
		now = now + ONE_DAY_IN_MILLISECONDS * 30;
		Date plus6Months = new Date(now);
		com.google.gwt.user.client.Cookies.setCookie(PREFERENCES_COOKIE, preferencesString, plus6Months);
	}
}
