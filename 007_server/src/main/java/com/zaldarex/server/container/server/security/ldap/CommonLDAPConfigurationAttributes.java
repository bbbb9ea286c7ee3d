/*
 * Configuration keys read by the LDAP authenticators and credential stores; any property key
 * starting with the admin password key is encrypted at initialisation.
 */
package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.server.security.CommonThirdPartyAttributes;

public interface CommonLDAPConfigurationAttributes extends
		CommonThirdPartyAttributes {

	String URL = "url";
	String ADMIN_USERNAME = "adminuser";
	String ADMIN_PASSWORD = "adminpassword";
	String SEARCH_BASE = "searchBase";
	String USER_FILTER = "userFilter";
	String GROUP_IDENTIFIER = "groupIdentifier";
	String ALL_GROUPS_FILTER = "allGroupsFilter";

}
