/*
 * Active Directory variant of the LDAP configuration model, adding an admin domain and a default
 * domain. Setting the admin domain also sets the default domain through a listener that both
 * constructors register, and the default domain doubles as the title. The two domains are written
 * into the flat map as adminuser, in the form username@adminDomain, and as domain, and
 * internalSetConfigMap splits them back out.
 */
package com.zaldarex.server.installer.activedirectory;

import com.zaldarex.server.container.server.security.Authenticator;
import com.zaldarex.server.container.server.security.ldap.ADAuthenticator;
import com.zaldarex.server.container.server.security.ldap.ADConfigurationAttributes;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.installer.ldap.BaseLDAPConfigModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Set;

public class ADConfigModel extends BaseLDAPConfigModel implements ADConfigurationAttributes
{

    public static final String ADMIN_DOMAIN_PROPERTY = "adminDomain";
    public static final String USER_DOMAIN_PROPERTY = "userDomain";

    private String adminDomain;
    private String defaultDomain;

    public ADConfigModel(Set<String> roles)
    {
        super(roles, "(objectClass=group)");
        // Keeps the default domain following the admin domain; String.valueOf turns a null new
        // value into the text null.
        changeSupport.addPropertyChangeListener(ADMIN_DOMAIN_PROPERTY, new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                setDefaultDomain(String.valueOf(evt.getNewValue()));
            }
        });
    }

    public ADConfigModel(int index, final ADConfigModel base)
    {
        super(index, base);

        changeSupport.addPropertyChangeListener(ADMIN_DOMAIN_PROPERTY, new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                setDefaultDomain(String.valueOf(evt.getNewValue()));
            }
        });

        // Assigned directly, so copying from base fires no events.
        adminDomain = base.adminDomain;
        defaultDomain = base.defaultDomain;
    }

    public String getAdminDomain()
    {
        return adminDomain;
    }

    public void setAdminDomain(String adminDomain)
    {
        // The event fires before the field is assigned, so the listener runs setDefaultDomain
        // while getAdminDomain still returns the old value.
        changeSupport.firePropertyChange(ADMIN_DOMAIN_PROPERTY, this.adminDomain, adminDomain);
        this.adminDomain = adminDomain;
    }

    @Override
    protected Map<String, String> getFlatConfigMap(boolean encryptPassword)
    {
        Map<String, String> config = super.getFlatConfigMap(encryptPassword);

        addConfigElement("adminuser", username + "@" + adminDomain, config);
        addConfigElement("domain", defaultDomain, config);

        return config;
    }

    public String getDefaultDomain()
    {
        return defaultDomain;
    }

    public void setDefaultDomain(String defaultDomain)
    {
        changeSupport.firePropertyChange(USER_DOMAIN_PROPERTY, this.defaultDomain, defaultDomain);
        // Also fires title because getTitle returns the default domain; neither event fires when
        // old and new are equal and non-null.
        changeSupport.firePropertyChange("title", this.defaultDomain, defaultDomain);
        this.defaultDomain = defaultDomain;
    }

    @Override
    protected Authenticator getAuthenticator(Map<String, String> config, Map<String, Set<Role>> groupMappings)
    {
        return new ADAuthenticator(config, groupMappings);
    }

    @Override
    protected void internalSetConfigMap(Map<String, String> config)
    {
        super.internalSetConfigMap(config);

        String[] usernameParts = config.get("adminuser").split("\\@");
        setUsername(usernameParts[0]);
        setAdminDomain(usernameParts.length > 1 ? usernameParts[1] : "");
        // Must follow setAdminDomain, whose listener has just overwritten the default domain with
        // the admin domain.
        setDefaultDomain(config.get("domain"));
    }

    @Override
    public String getTitle()
    {
        return defaultDomain;
    }

}
