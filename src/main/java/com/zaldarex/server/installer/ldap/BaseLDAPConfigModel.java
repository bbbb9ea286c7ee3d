/*
 * Holds the editable settings of one LDAP connection and converts them to and from string-keyed
 * maps. internalSetConfigMap reads url, adminuser, adminpassword, searchBase, allGroupsFilter and
 * groupMappings into the fields, and setConfigMap then fires CONFIG_CHANGED_EVENT so views can
 * reload. getFlatConfigMap writes the same keys back, and getConfigMap encrypts the password and
 * passes each key through ConfigUtil with this model's index. connect passes the flat map (with
 * the plain password) and the parsed group mappings to the subclass's getAuthenticator, then
 * merges the groups it finds into the group mappings model.
 */
package com.zaldarex.server.installer.ldap;

import com.zaldarex.server.container.server.security.Authenticator;
import com.zaldarex.server.container.server.security.AuthenticatorException;
import com.zaldarex.server.container.server.security.ldap.CommonLDAPConfigurationAttributes;
import com.zaldarex.server.container.server.security.util.SecurityUtils;
import com.zaldarex.server.container.server.security.util.password.Password;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.installer.ConfigModel;
import com.zaldarex.server.installer.groupmappings.GroupMappingsModel;
import com.zaldarex.server.installer.util.ConfigUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract  class BaseLDAPConfigModel extends ConfigModel implements CommonLDAPConfigurationAttributes
{
	public static final String URL_PROPERTY="url";
	public static final String TITLE_PROPERTY="title";
	public static final String CONFIG_CHANGED_EVENT="configChanged";
    public static final String CONNECTION_FAILED_EVENT="connectionFailed";

    /**
     * getConfigMap uses this index when writing keys; the first constructor sets it to 0, and the
     * copy constructor takes it from the caller.
     */
    protected final int index;
	/**
	 * Starts as just the scheme prefix; the copy constructor does not copy url, so a copied model
	 * also begins with this value.
	 */
	protected String url="ldap://";
    protected String username;
    protected String password;
    protected String searchBase;
    protected String groupFilter;
    protected GroupMappingsModel groupMappings;

    
    /**
     * Base model: index 0 and a fresh group mappings model built over the given role names.
     */
    protected BaseLDAPConfigModel(Set<String> roles, String groupFilter)
    {
        groupMappings=new GroupMappingsModel(roles);
        this.groupFilter=groupFilter;
        index=0;
    }

    /**
     * Copies credentials, search base and group filter from base; the group mappings come from
     * base's copy() rather than being the same object.
     */
    protected BaseLDAPConfigModel(int index, BaseLDAPConfigModel base)
    {
        this.index=index;

        username=base.username;
        password=base.password;
        searchBase=base.searchBase;
        groupFilter=base.groupFilter;

        groupMappings=base.groupMappings.copy();
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        // The event fires before the field is assigned, so a listener that calls getUrl() during
        // the event still sees the old value; the event itself carries both values.
        changeSupport.firePropertyChange(URL_PROPERTY, this.url, url);
        this.url = url;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getSearchBase()
    {
        return searchBase;
    }

    public void setSearchBase(String searchBase)
    {
        this.searchBase = searchBase;
    }

    public GroupMappingsModel getGroupMappings()
    {
        return groupMappings;
    }

    public abstract String getTitle();

    /**
     * Returns true on success and never returns false: failures leave as exceptions. A checked
     * AuthenticatorException is wrapped in RuntimeException, and runtime exceptions are printed
     * and rethrown unchanged.
     */
    public boolean connect()
    {
        try
        {
            // The authenticator gets the unencrypted password (false), unlike the map that
            // getConfigMap writes out.
            Authenticator authenticator = getAuthenticator(getFlatConfigMap(false), SecurityUtils.parseGroupMappings(groupMappings.toPropertyValue()));
            Set<String> groups = authenticator.getAllGroups();
            // Groups reported by the server are merged into groupMappings so they can be mapped to
            // roles.
            groupMappings.addGroups(groups);
            return true;
        }
        catch (RuntimeException e) 
        {
            e.printStackTrace();
            throw e;
        }
        catch (AuthenticatorException e)
        {
            throw new RuntimeException(e);
        }
    }

    public String getGroupFilter()
    {
        return groupFilter;
    }



    public void setGroupFilter(String groupFilter)
    {
        this.groupFilter = groupFilter;
    }

    /**
     * Builds the flat map with the encrypted password, then re-adds each entry through ConfigUtil
     * with this model's index; BaseLDAPModel.getConfig merges these maps from several models with
     * putAll. LinkedHashMap keeps the flat key order.
     */
    public final Map<String, String> getConfigMap()
    {
        Map<String, String> config = getFlatConfigMap(true);
        Map<String, String> newConfig = new LinkedHashMap<String, String>();
        for (String key : config.keySet())
        {
            ConfigUtil.addConfigElement(key,config.get(key),index, newConfig);
        }
        return newConfig;
    }

    /**
     * The LinkedHashMap fixes the key order: url, adminuser, adminpassword, searchBase,
     * allGroupsFilter, groupMappings.
     */
    protected  Map<String, String> getFlatConfigMap(boolean encryptPassword)
    {
        Map<String, String> config = new LinkedHashMap<String, String>();
        addConfigElement("url", url, config);
        addConfigElement("adminuser", username, config);
        addConfigElement("adminpassword", encryptPassword?getEncryptedPassword(password):password, config);
        addConfigElement("searchBase", searchBase,config);
        addConfigElement("allGroupsFilter", groupFilter, config);
        addConfigElement("groupMappings", groupMappings.toPropertyValue(), config);
        return config;
    }

    /**
     * A null password is returned as null, and an already encrypted value is returned unchanged,
     * so saving twice does not encrypt twice; any failure from Password is rethrown as
     * RuntimeException.
     */
    private String getEncryptedPassword(String password)
    {
        try
        {
                String encryptedPassword = password;
                if (password != null)
                {
                    if (!Password.isEncrypted(password))
                    {
                        Password container = new Password();
                        container.setPassword(password);
                        encryptedPassword = container.getEncryptedPassword();
                    }
                }
            return encryptedPassword;
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    protected final void addConfigElement(String name, String value, Map<String, String> config)
    {
        ConfigUtil.addConfigElement(name, value,config);
    }


    protected abstract Authenticator getAuthenticator(Map<String, String> configMap, Map<String, Set<Role>> mappings);

    /**
     * Every field is set before the event fires, so a listener that reloads the view sees the
     * complete new state; the old value is an empty string, which always differs from this, so the
     * event is not suppressed as unchanged.
     */
    public final void setConfigMap(Map<String, String> config)
    {
        internalSetConfigMap(config);
        changeSupport.firePropertyChange(CONFIG_CHANGED_EVENT, "",this);
    }

    protected  void internalSetConfigMap(Map<String, String> config)
    {
        setUrl(config.get("url"));
        setUsername(config.get("adminuser"));
        try
        {
            String passwordText = config.get("adminpassword");
            // A stored encrypted password is decrypted through Password, so the field holds plain
            // text; plain or missing values pass through unchanged.
            setPassword(passwordText==null || !Password.isEncrypted(passwordText) ? passwordText:new Password(passwordText).getPassword());
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }

        setSearchBase(config.get("searchBase"));
        setGroupFilter(config.get("allGroupsFilter"));
        // Keys missing from config set the matching fields to null; the mappings are replaced from
        // the stored string.
        groupMappings.setMappings(SecurityUtils.parseGroupMappings(config.get("groupMappings")));
    }


}
