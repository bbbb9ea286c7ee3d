package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.server.security.CommonThirdPartyAttributes;

/**
 * Configuration properties common to the LDAP credentials stores, read from the configuration file
 */
public interface CommonLDAPConfigurationAttributes extends CommonThirdPartyAttributes {
	/**
	 * Keys read from the configuration file. Keys starting with ADMIN_PASSWORD are encrypted in
	 * place on init.
	 */
	String URL = "url";
	String ADMIN_USERNAME = "adminuser";
	String ADMIN_PASSWORD = "adminpassword";
	String SEARCH_BASE = "searchBase";
	String USER_SEARCH_BASE = "userSearchBase";
	String USER_FILTER = "userFilter";
	/**
	 * Derived from USER_FILTER when it is not set explicitly.
	 */
	String USER_NAME_ATTRIBUTE = "userNameAttribute";
	String GROUP_IDENTIFIER = "groupIdentifier";
	String ALL_GROUPS_FILTER = "allGroupsFilter";
}
