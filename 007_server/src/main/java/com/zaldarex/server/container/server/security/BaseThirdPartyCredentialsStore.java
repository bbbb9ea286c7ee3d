/*
 * Checks logins against an authenticator that subclasses supply for each user, and keeps the roles
 * returned by each successful login in memory so getRoles can answer later. init must run first:
 * it copies the working directory's configuration properties into config and then parses group
 * mappings from it. Saving credentials, adding or removing roles and deleting users do nothing
 * here, and getUsers and getCapabilities return empty collections.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.capability.CapabilityCreator;
import com.zaldarex.server.container.server.security.util.SecurityUtils;
import com.zaldarex.server.container.shared.capability.MutableCapability;
import com.zaldarex.server.container.shared.tuple.Pair;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * General methods and attributes common to credential stores with third party authentication integration, such as LDAP and Active Directory
 * Server.
 */
public abstract class BaseThirdPartyCredentialsStore implements CredentialsStore, CommonThirdPartyAttributes {

    protected static final Logger logger = Logger.getLogger(BaseThirdPartyCredentialsStore.class.getName());

    /**
     * Null until init runs, so getGroupMappings throws NullPointerException if called earlier.
     */
    protected Map<String, String> config;
    protected Map<String, Set<String>> groupMappings;

    /**
     * Keyed by user name; filled only by a successful hasMatch, and a later successful login
     * replaces that user's set.
     */
    private final Map<String, Set<String>> rolesCache = new ConcurrentHashMap<>();
    private final String workingDirectory;

    /**
     * Creates a new instance.
     *
     * @param workingDirectory directory holding the security configuration
     */
    protected BaseThirdPartyCredentialsStore(String workingDirectory) {
        assert workingDirectory != null;
        this.workingDirectory = workingDirectory;
    }

    @Override
    public void init() {
        // A snapshot of the properties; later changes to the stored configuration are not seen
        // until init runs again.
        config = new HashMap<>();
        Properties properties = getConfigurationProperties();
        for (String property : properties.stringPropertyNames()) {
            config.put(property, properties.getProperty(property));
        }
        // Has to come after config is filled, because getGroupMappings reads from config.
        groupMappings = parseGroupMappings();
    }

    protected final Properties getConfigurationProperties() {
        return SecurityUtils.getConfiguration(this.workingDirectory);
    }

    protected final void storeConfigurationProperties(Properties properties) {
        SecurityUtils.saveConfiguration(properties, this.workingDirectory);
    }

    private Map<String, Set<String>> parseGroupMappings() {
        return SecurityUtils.parseGroupMappings(getGroupMappings());
    }

    @Override
    public boolean hasMatch(String user, String password) {
        // A new authenticator for each call; the finally block closes it even when login throws.
        Authenticator authenticator = getAuthenticator(user);
        try {
            Pair<Boolean, Set<String>> result = authenticator.login(user, password);
            // Roles are cached only on success, so a failed login leaves roles cached by an
            // earlier login in place.
            if (result.getFirst()) {
                addRolesToCache(user, result.getSecond());
            }
            return result.getFirst();
        } finally {
            authenticator.close();
        }
    }

    protected abstract Authenticator getAuthenticator(String user);

    @Override
    public final Set<String> getUsers() {
        return Collections.emptySet();
    }

    /**
     * Asks the authenticator returned by {@link #getAuthenticator(String)} whether the user exists.
     */
    @Override
    public boolean userExists(String user) {
        // Same open-then-close pattern as hasMatch, but the roles cache is not touched.
        Authenticator authenticator = getAuthenticator(user);
        try {
            return authenticator.userExists(user);
        } finally {
            authenticator.close();
        }
    }

    @Override
    public final boolean deleteUser(String user) {
        return false;
    }

    private Set<String> addRolesToCache(String user, Set<String> roles) {
        this.rolesCache.put(user, roles);
        return roles;
    }

    @Override
    public final void removeRole(String user, String role) {
    }

    @Override
    public final void addRole(String user, String role) {
    }

    @Override
    public final void saveCredentials(String user, String password) {
    }

    @Override
    public final Set<String> getRoles(String user) {
        // A user with no successful login since startup gets an empty set.
        return this.rolesCache.containsKey(user) ? this.rolesCache.get(user) : Collections.<String>emptySet();
    }

    @Override
    public final Map<String, MutableCapability> getCapabilities(CapabilityCreator service) {
        return Collections.emptyMap();
    }

    /**
     * Subclasses may override; gives null when the configuration has no groupMappings entry.
     */
    protected String getGroupMappings() {
        return config.get("groupMappings");
    }

}
