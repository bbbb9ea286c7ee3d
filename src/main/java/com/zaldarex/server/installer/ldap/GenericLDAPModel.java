/*
 * Installer model for the generic LDAP credentials store. It builds the first server's config from
 * the shared roles and derives each further server's config from that base. It reports the LDAP
 * store type and supplies the parser used to read stored settings.
 */
package com.zaldarex.server.installer.ldap;

import com.zaldarex.server.container.server.security.ConfigurationParser;
import com.zaldarex.server.container.server.security.CredentialsStoreFactory;

public class GenericLDAPModel extends BaseLDAPModel<GenericLDAPConfigModel> {

    public GenericLDAPModel() {
        super(new GenericLDAPConfigModel(roles));
    }

    @Override
    public GenericLDAPConfigModel getAdditionalConfigModel(final int index) {
        return new GenericLDAPConfigModel(index, getBaseConfig());
    }


    @Override
    public CredentialsStoreFactory.CSType getType() {
        return CredentialsStoreFactory.CSType.LDAP;
    }


    @Override
    protected ConfigurationParser getConfigurationParser() {
        // The anonymous parser only names the index property; InstallConfigurationParser works out
        // each key's index from the key text itself.
        return new InstallConfigurationParser() {
            @Override
            protected String getConfigurationIndexPropertyName() {
                return "foobar";
            }
        };
    }
}
