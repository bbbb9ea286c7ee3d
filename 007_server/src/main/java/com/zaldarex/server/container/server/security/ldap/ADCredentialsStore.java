/*
 * Credentials store that builds an Active Directory authenticator for each login, using the
 * configuration picked by the user's domain prefix, or the default one, plus the shared group
 * mappings.
 */
package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.server.security.ConfigurationParser;

public class ADCredentialsStore extends BaseLDAPCredentialsStore {

	public ADCredentialsStore(String workingDirectory) {
		super(workingDirectory);
	}

	@Override
	protected com.zaldarex.server.container.server.security.Authenticator getAuthenticator(String user) {
		return new ADAuthenticator(getConfiguration(user), groupMappings);
	}
	
	@Override
	public void init() {
		super.init();
	}

	@Override
	protected ConfigurationParser makeConfigurationParser() {
	    return new ADConfigurationParser();
    }
}
