/*
 * Extends the credentials store contract so that an LDAP-backed store can also hand out its
 * configuration parser.
 */
package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.server.security.ConfigurationParser;
import com.zaldarex.server.container.server.security.CredentialsStore;

public interface LDAPCredentialsStore extends CredentialsStore {
	public ConfigurationParser getConfigurationParser();
}
