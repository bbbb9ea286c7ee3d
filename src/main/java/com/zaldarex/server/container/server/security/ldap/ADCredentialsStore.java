/*
 * Connects the base LDAP credentials store to Active Directory. It supplies the domain-keyed
 * configuration parser, and for each user it builds a new ADAuthenticator from the configuration
 * chosen for that name, plus the shared group mappings.
 */
package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.server.security.Authenticator;
import com.zaldarex.server.container.server.security.ConfigProvider;
import com.zaldarex.server.container.server.security.ConfigurationParser;

public class ADCredentialsStore extends BaseLDAPCredentialsStore {

    public ADCredentialsStore(final ConfigProvider configProvider) {
        super(configProvider);
    }

    @Override
    protected Authenticator getAuthenticator(final String user) {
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
