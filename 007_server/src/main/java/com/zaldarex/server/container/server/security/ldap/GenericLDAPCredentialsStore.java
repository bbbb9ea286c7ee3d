/*
 * Credentials store for generic LDAP servers in which every authenticator gets the shared
 * configuration and group mappings. Its parser indexes by the property foobar and uses a username
 * unchanged as its index name.
 */
package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.server.security.ConfigurationParser;

public class GenericLDAPCredentialsStore extends BaseLDAPCredentialsStore {

	public GenericLDAPCredentialsStore(String workingDirectory) {
		super(workingDirectory);
	}

	@Override
	protected com.zaldarex.server.container.server.security.Authenticator getAuthenticator(String user) {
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
			public String getConfigurationIndexNameFromUsername(String user) {
				return user;
			}
		};
	}

}
