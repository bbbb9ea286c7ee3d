/*
 * Holds the editable settings of one generic LDAP server in the installer: a user search filter, a
 * group membership filter and a group identifier attribute, added to the settings kept by the base
 * LDAP model. The base model's hooks flatten these settings into a string map and read them back
 * from one. A GenericLDAPAuthenticator is built from such a map. Each instance forwards every URL
 * change as a title change, so the title shown for the server follows its host.
 */
package com.zaldarex.server.installer.ldap;

import com.zaldarex.server.container.server.security.Authenticator;
import com.zaldarex.server.container.server.security.ldap.GenericLDAPAuthenticator;
import com.zaldarex.server.container.server.security.ldap.GenericLDAPConfigurationAttributes;
import com.zaldarex.server.container.shared.datamodel.Role;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Set;

public class GenericLDAPConfigModel extends BaseLDAPConfigModel implements GenericLDAPConfigurationAttributes {

    /**
     * These defaults hold until a stored configuration is read through internalSetConfigMap; the
     * copy constructor replaces them with the base model's values.
     */
    private String userFilter = "(&(objectClass=person)(uid={0}))";
    private String userGroupFilter = "(&(objectClass=groupOfUniqueNames)(uniqueMember={0}))";
    private String groupIdentifier = "cn";


    public GenericLDAPConfigModel(final Set<String> roles) {
        // The base keeps this group filter, and getFlatConfigMap writes it under the key
        // parentGroupFilter.
        super(roles, "(objectClass=groupOfUniqueNames)");
        changeSupport.addPropertyChangeListener("url", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                changeSupport.firePropertyChange("title", "", getHostName(String.valueOf(evt.getNewValue())));
            }
        });
    }

    /**
     * Builds the config for an additional server at the given index from the first server's
     * config, registering the same URL-to-title forwarding and copying the three LDAP-specific
     * fields.
     */
    public GenericLDAPConfigModel(int index, final GenericLDAPConfigModel base) {
        super(index, base);
        changeSupport.addPropertyChangeListener("url", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                changeSupport.firePropertyChange("title", "", getHostName(String.valueOf(evt.getNewValue())));
            }
        });
        userFilter = base.userFilter;
        userGroupFilter = base.userGroupFilter;
        groupIdentifier = base.groupIdentifier;
    }

    @Override
    protected Map<String, String> getFlatConfigMap(boolean encryptPassword) {
        // Starts from the base map and adds four keys, so a map from this method can be fed back
        // into internalSetConfigMap without loss.
        final Map<String, String> config = super.getFlatConfigMap(encryptPassword);
        addConfigElement("userFilter", userFilter, config);
        addConfigElement("userGroupFilter", userGroupFilter, config);
        addConfigElement("groupIdentifier", groupIdentifier, config);
        addConfigElement("parentGroupFilter", groupFilter, config);
        return config;
    }

    @Override
    protected void internalSetConfigMap(final Map<String, String> config) {
        // Each key is read with Map.get, so a key missing from the map sets its field to null
        // rather than keeping the default.
        super.internalSetConfigMap(config);
        setUserFilter(config.get("userFilter"));
        setUserGroupFilter(config.get("userGroupFilter"));
        setGroupIdentifier(config.get("groupIdentifier"));
        setGroupFilter(config.get("parentGroupFilter"));
    }

    public String getUserFilter() {
        return userFilter;
    }


    public void setUserFilter(final String userFilter) {
        this.userFilter = userFilter;
    }

    public String getUserGroupFilter() {
        return userGroupFilter;
    }

    public void setUserGroupFilter(final String userGroupFilter) {
        this.userGroupFilter = userGroupFilter;
    }

    public String getGroupIdentifier() {
        return groupIdentifier;
    }

    public void setGroupIdentifier(final String groupIdentifier) {
        this.groupIdentifier = groupIdentifier;
    }

    @Override
    protected Authenticator getAuthenticator(final Map<String, String> config, final Map<String, Set<Role>> groupMappings) {
        return new GenericLDAPAuthenticator(config, groupMappings);
    }

    @Override
    public String getTitle() {
        // The title is derived from the current URL on every call, not stored.
        return getHostName(url);
    }

    private String getHostName(final String url) {
        return url.replace("ldap://", "");
    }
}
