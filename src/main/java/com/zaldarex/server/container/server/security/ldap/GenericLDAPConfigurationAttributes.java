package com.zaldarex.server.container.server.security.ldap;

/**
 * Configuration properties specific to the generic LDAP authenticator
 */
public interface GenericLDAPConfigurationAttributes extends CommonLDAPConfigurationAttributes {
	/**
	 * Extra keys read only by the generic authenticator.
	 */
	String USER_GROUP_FILTER = "userGroupFilter";
	String PARENT_GROUP_FILTER = "parentGroupFilter";
}
