/*
 * Indexes Active Directory configurations by their domain property, upper-casing both the stored
 * index values and the domain taken from a username so that matching ignores case.
 */
package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.server.security.ConfigurationParser;
import com.zaldarex.server.container.shared.tuple.Pair;

import java.util.Map;

final class ADConfigurationParser extends ConfigurationParser implements ADConfigurationAttributes {

	@Override
	protected String getConfigurationIndexPropertyName() {
	    return "domain";
    }

	@Override
	protected String getIndexValue(String key, Map<String, String> config) {
		String indexValue = super.getIndexValue(key, config);
		return indexValue == null ? null : indexValue.toUpperCase();
	}
	
	@Override
	public String getConfigurationIndexNameFromUsername(String user) {
		// CORP\alice gives CORP; a name without a backslash has no domain part, which
		// String.valueOf turns into the text NULL here.
		return String.valueOf(splitUsername(user).getSecond()).toUpperCase();
	}
	
	private Pair<String, String> splitUsername(String user) {
		if (user.contains("\\")) {
			String[] parts = user.split("\\\\", -1);
			return new Pair<String, String>(parts[1], parts[0]);
		} else {
			return new Pair<String, String>(user, null);
		}
	}
}
