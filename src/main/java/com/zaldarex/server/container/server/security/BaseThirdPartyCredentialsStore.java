/*
 * Shared base for credentials stores that delegate to an external directory through an
 * Authenticator that the subclass supplies per user. init loads the configuration from the
 * ConfigProvider into a map and parses its groupMappings entry into role sets. hasMatch and
 * userExists each obtain a fresh authenticator and close it afterwards. A successful login records
 * the user's roles in a cache that getRoles reads. Every write operation is a final no-op and
 * canAlterUsers is false, so users and roles can't be changed through this store.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.security.util.SecurityUtils;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public abstract class BaseThirdPartyCredentialsStore implements CredentialsStore, CommonThirdPartyAttributes {
    protected static final Logger logger = Logger.getLogger(BaseThirdPartyCredentialsStore.class.getName());
    protected Map<String, String> config;
    protected Map<String, Set<Role>> groupMappings;
    /**
     * Filled only by successful hasMatch calls and never cleared, so getRoles returns the roles
     * from the user's latest login. ConcurrentHashMap rejects null values, so a login result with
     * null roles would throw.
     */
    private final Map<String, Set<Role>> rolesCache = new ConcurrentHashMap<String, Set<Role>>();
    private final ConfigProvider configProvider;

    protected BaseThirdPartyCredentialsStore(final ConfigProvider configProvider) {
        this.configProvider = configProvider;
    }

    @Override
    public void init() {
        config = new HashMap<String, String>();
        Properties properties = getConfigurationProperties();
        for (String property : properties.stringPropertyNames()) {
            config.put(property, properties.getProperty(property));
        }
        // Must run after the map is filled, because getGroupMappings reads the groupMappings key
        // from config.
        groupMappings = parseGroupMappings();
    }

    protected final Properties getConfigurationProperties() {
        return configProvider.get();
    }

    protected final void storeConfigurationProperties(final Properties properties) {
        configProvider.save(properties);
    }

    private Map<String, Set<Role>> parseGroupMappings() {
        return SecurityUtils.parseGroupMappings(getGroupMappings());
    }

    @Override
    public String hasMatch(final String user, final String password) {
        Authenticator authenticator = getAuthenticator(user);
        try {
            User authenticatedUser = authenticator.login(user, password);
            if (authenticatedUser != null) {
                // Roles are cached under the name the authenticator returns, which may differ from
                // the name typed in, and getRoles finds them only under that name.
                addRolesToCache(authenticatedUser.getName(), authenticatedUser.getRoles());
                return authenticatedUser.getName();
            }
        } catch (AuthenticatorException e) {
            // a rejected login is reported as no match
        } finally {
            // Runs on success, on a null result and on exception alike, so each authenticator is
            // closed after its single login.
            authenticator.close();
        }
        return null;
    }

    protected abstract Authenticator getAuthenticator(final String user);

    @Override
    public final Set<String> getUsers() {
        return null;
    }

    @Override
    public String userExists(final String user) {
        Authenticator authenticator = getAuthenticator(user);
        try {
            return authenticator.userExists(user);
        }finally {
            authenticator.close();
        }
    }

    @Override
    public final boolean deleteUser(final String user) {
        return false;
    }

    private Set<Role> addRolesToCache(final String user, final Set<Role> roles) {
        rolesCache.put(user, roles);
        return roles;
    }

    @Override
    public final void removeRole(final String user, final Role role) {
    }

    @Override
    public final void addRole(final String user, final Role role) {
    }

    @Override
    public final void saveCredentials(final String user, final String password) {
    }

    @Override
    public final boolean canAlterUsers() {
        return false;
    }

    @Override
    public final Set<Role> getRoles(String user) {
        // A user with no cached login gets an empty set rather than null.
        return rolesCache.containsKey(user) ? rolesCache.get(user) : Collections.<Role> emptySet();
    }

    protected String getGroupMappings() {
        return config.get("groupMappings");
    }

}
