/*
 * Supplies the generic LDAP authenticator and a configuration parser for the LDAP credentials
 * store.
 */
package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.server.security.ConfigProvider;
import com.zaldarex.server.container.server.security.ConfigurationParser;

public class GenericLDAPCredentialsStore extends BaseLDAPCredentialsStore {

	public GenericLDAPCredentialsStore(final ConfigProvider configProvider) {
		super(configProvider);
	}

	@Override
	protected GenericLDAPAuthenticator getAuthenticator(final String user) {
		// A new authenticator for every call, since each one is single-use. It is built on the
		// base config whatever the user.
		return new GenericLDAPAuthenticator(config, groupMappings);
	}

	@Override
	protected ConfigurationParser makeConfigurationParser() {
		return new ConfigurationParser() {

			@Override
			protected String getConfigurationIndexPropertyName() {
				return "foobar";
			}

			@Override
			public String getConfigurationIndexNameFromUsername(final String user) {
				// The username itself is the index name, so getConfiguration finds a named
				// configuration only when one is keyed by that exact username.
				return user;
			}

		};
	}

}
