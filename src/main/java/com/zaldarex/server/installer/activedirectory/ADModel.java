/*
 * Active Directory type model: it seeds itself with an ADConfigModel built from the inherited
 * roles and builds extra indexed models as copies of that base. It reports the ACTIVEDIRECTORY
 * store type and parses stored configuration using domain as the index property.
 */
package com.zaldarex.server.installer.activedirectory;

import com.zaldarex.server.container.server.security.ConfigurationParser;
import com.zaldarex.server.container.server.security.CredentialsStoreFactory;
import com.zaldarex.server.installer.ldap.BaseLDAPModel;
import com.zaldarex.server.installer.ldap.InstallConfigurationParser;

public class ADModel extends BaseLDAPModel<ADConfigModel>
{

    public ADModel()
    {
        // roles is referenced before the superclass constructor runs, so it must be a static
        // member.
        super(new ADConfigModel(roles));
    }

    @Override
    protected ADConfigModel getAdditionalConfigModel(int index)
    {
        return new ADConfigModel(index, getBaseConfig());
    }

    public CredentialsStoreFactory.CSType getType()
    {
        return CredentialsStoreFactory.CSType.ACTIVEDIRECTORY;
    }

    @Override
    protected ConfigurationParser getConfigurationParser()
    {
        return new InstallConfigurationParser()
        {
            @Override
            protected String getConfigurationIndexPropertyName()
            {
                return "domain";
            }
        };
    }

}
