package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.capability.CapabilityCreator;
import com.zaldarex.server.container.server.capability.ServerCapabilityFactory;
import com.zaldarex.server.container.server.security.actors.Actor;
import com.zaldarex.server.container.server.security.actors.ActorRef;
import com.zaldarex.server.container.server.security.actors.Actors;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.server.security.util.SecurityUtils;
import com.zaldarex.server.container.shared.capability.CapabilityContext;
import com.zaldarex.server.container.shared.capability.MutableCapability;
import com.zaldarex.server.container.shared.datamodel.User;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Flat file implementation of a store that holds credentials and authorization details.
 */
public final class FileCredentialsStore implements CredentialsStore {

    /**
     * Message tagging interface for messages that result in the mutation of
     * {@code Properties}.
     */
    private interface PropertyMutatorMessage {

        /**
         * Executes the mutation operation on the provided {@code properties}
         * object.
         */
        void execute(Properties properties);

    }

    /**
     * Message tagging interface for messages that result in the mutation of
     * credentials.
     */
    private interface CredentialsMutatorMessage extends PropertyMutatorMessage {
    }

    /**
     * Base class for messages that result in the mutation of roles.
     * <p />
     * This class provides the {@link RolesMutatorMessage#serialiseRoles()}
     * method to conveniently format roles prior to being stored.
     */
    private abstract class RolesMutatorMessage implements PropertyMutatorMessage {

        private final Set<String> roles;

        /**
         * Creates a new instance.
         */
        RolesMutatorMessage() {
            this(Collections.<String> emptySet());
        }

        /**
         * Creates a new instance.
         *
         * @param roles
         *            roles
         */
        RolesMutatorMessage(final Set<String> roles) {
            this.roles = Collections.unmodifiableSet(roles);
        }

        /**
         * Serialises roles to a {@code String} for storage in a
         * {@code Properties} instance.
         */
        protected final String serialiseRoles() {
            StringBuilder builder = new StringBuilder();
            for (String role : roles) {
                builder.append(role).append(",");
            }
            return builder.toString();
        }

    }

    /**
     * Template actor for persistence of roles and credentials.
     */
    public abstract class PropertyStoreActor implements Actor {

        /**
         * File used to store properties.
         */
        protected final File file;

        /**
         * Properties loaded from store.
         */
        protected final Properties properties = new Properties();

        private final Class<? extends PropertyMutatorMessage> messageType;

        private final String comment;

        /**
         * Creates a new instance
         *
         * @param file
         *            file to use for storage
         * @param messageType
         *            {@code Properties} mutator message type
         * @param comment
         *            comment written at the top of the stored file
         */
        protected PropertyStoreActor(final File file, final Class<? extends PropertyMutatorMessage> messageType, String comment) {
            this.file = file;
            this.messageType = messageType;
            this.comment = comment;
        }

        @Override
        public void onReceive(final Object receivedMessage) throws Exception {
            if (messageType.isInstance(receivedMessage)) {
                PropertyMutatorMessage message = (PropertyMutatorMessage) receivedMessage;
                message.execute(properties);
                saveProperties();
                return;
            }
            throw new IllegalArgumentException("Message of type " + receivedMessage.getClass() + " is not supported by "
                    + getClass());
        }

        /**
         * Creates new file.
         */
        protected abstract void createNewFile();

        /**
         * Stores the currently loaded {@code Properties} instance to file.
         * <p />
         * Must be called after any modification to the {@code Properties}
         * instance.
         */
        protected final void saveProperties() {
            try {
                try (FileWriter writer = new FileWriter(file)) {
                    properties.store(writer, comment);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Loads the {@code Properties} instance managed by this actor from
         * file.
         *
         * @return {@code Properties} instance containing roles and credentials
         */
        protected final Properties loadProperties() {
            try {
                try (FileReader fileReader = new FileReader(file)) {
                    properties.load(fileReader);
                }
                return properties;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void preStart() {
            if (!file.exists()) {
                createNewFile();
            }

            loadProperties();

            onStart();
        }

        /**
         * {@code Actor} start hook.
         * <p />
         * Called after the {@code properties} instance has been initialized
         */
        protected abstract void onStart();

        /**
         * Ensures that the {@code properties} instance is updated on actor
         * restart.
         *
         * @param reason
         *            - the Throwable that caused the restart
         */
        @Override
        public void preRestart(final Throwable reason) {
            loadProperties();
        }

    }

    /**
     * Persistence actor for credentials storage.
     */
    private class CredentialsActor extends PropertyStoreActor {

        private CredentialsActor(final String workingDirectory) {
            super(SecurityUtils.getCredentialsFile(workingDirectory), CredentialsMutatorMessage.class, "RTCP password store");
        }

        @Override
        protected void onStart() {
            for (String user : properties.stringPropertyNames()) {
                credentialsCache.put(user, (String) properties.getProperty(user));
            }
        }

        @Override
        protected final void createNewFile() {
            // a brand new credentials store is being created, save administration credentials
            try {
                file.createNewFile();
                saveCredentials("admin", "admin");

            } catch (IOException e) {
                // something went wrong creating the auth store, therefore no day one access to administration
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Persistence actor for authorization details.
     */
    private class RolesActor extends PropertyStoreActor {

        /**
         * Creates a new instance.
         *
         * @param workingDirectory
         *            working directory
         */
        RolesActor(String workingDirectory) {
            super(SecurityUtils.getRolesFile(workingDirectory), RolesMutatorMessage.class, "RTCP authorisation store");
        }

        @Override
        protected void createNewFile() {
            // a brand new authorisation store is being created, save administration related details
            try {
                file.createNewFile();
                addRole("admin", "admin");
                addRole("admin", "user");

            } catch (IOException e) {
                // something went wrong creating the authorisation store, therefore no day one access to administration
                throw new RuntimeException(e);
            }
        }

        protected final Set<String> parseRoles(String roleString) {
            Set<String> roles = new HashSet<>();
            if (roleString != null) {
                for (String role : roleString.split(",")) {
                    roles.add(role);
                }
            }
            return roles;
        }

        @Override
        protected void onStart() {
            for (String user : properties.stringPropertyNames()) {
                rolesCache.put(user, parseRoles((String) properties.getProperty(user)));
            }
        }

    }

    private final Map<String, String> credentialsCache = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> rolesCache = new ConcurrentHashMap<>();

    private final ActorRef credentialsActor;
    private final ActorRef rolesActor;
    private final SecurityEnablementService securityEnablementService;

    /**
     * Creates a new instance.
     *
     * @param workingDirectory
     *            working directory
     * @param securityEnablementService
     *            the service to use to find out if security is enabled or not
     */
    public FileCredentialsStore(final String workingDirectory, final SecurityEnablementService securityEnablementService) {
        this.securityEnablementService = securityEnablementService;
        credentialsActor = Actors.make(new CredentialsActor(workingDirectory));
        rolesActor = Actors.make(new RolesActor(workingDirectory));
    }

    @Override
    public void saveCredentials(final String user, final String password) {
        final String passwordHash = getHash(user + password);
        getCredentialsCache().put(user, passwordHash);
        credentialsActor.sendOneWay(new CredentialsMutatorMessage() {

            @Override
            public void execute(Properties properties) {
                properties.setProperty(user, passwordHash);
            }

        });
    }

    /**
     * Retrieves the password hash for a specific user.
     *
     * @param user
     *            user
     * @return password hash associated with the user, or {@code null} if user does not exist in store
     */
    protected String getPasswordHash(final String user) {
        return getCredentialsCache().get(user);
    }

    @Override
    public Set<String> getUsers() {
        return getCredentialsCache().keySet();
    }

    private Map<String, String> getCredentialsCache() {
        return this.credentialsCache;
    }

    private Map<String, Set<String>> getRolesCache() {
        return this.rolesCache;
    }

    @Override
    public synchronized void addRole(final String user, final String role) {
        Map<String, Set<String>> rolesCache = getRolesCache();
        Set<String> current = rolesCache.get(user);
        Set<String> roles = current != null ? new HashSet<String>(current) : new HashSet<String>();
        roles.add(role);
        rolesCache.put(user, roles);
        rolesActor.sendOneWay(new RolesMutatorMessage(roles) {

            @Override
            public void execute(Properties properties) {
                properties.setProperty(user, serialiseRoles());
            }

        });
    }

    @Override
    public synchronized void removeRole(final String user, final String role) {
        Map<String, Set<String>> rolesStore = getRolesCache();
        Set<String> current = rolesStore.get(user);
        Set<String> roles = current != null ? new HashSet<String>(current) : new HashSet<String>();
        roles.remove(role);
        rolesStore.put(user, roles);
        rolesActor.sendOneWay(new RolesMutatorMessage(roles) {

            @Override
            public void execute(Properties properties) {
                properties.setProperty(user, serialiseRoles());
            }

        });
    }

    /**
     * Calculates the hash for the supplied password.
     *
     * @param password
     *            password
     * @return the hash of the supplied password
     */
    protected String getHash(final String password) {
        return SecurityUtils.getHash(password);
    }

    @Override
    public boolean userExists(final String user) {
        return getCredentialsCache().containsKey(user);
    }

    @Override
    public boolean hasMatch(final String user, final String password) {
        return getHash(user + password).equals(getPasswordHash(user));
    }

    @Override
    public boolean deleteUser(final String user) {
        boolean result = getCredentialsCache().remove(user) != null;
        credentialsActor.sendOneWay(new CredentialsMutatorMessage() {

            @Override
            public void execute(Properties properties) {
                properties.remove(user);
            }

        });
        getRolesCache().remove(user);
        rolesActor.sendOneWay(new RolesMutatorMessage() {

            @Override
            public void execute(Properties properties) {
                properties.remove(user);
            }

        });
        return result;
    }

    @Override
    public Set<String> getRoles(final String user) {
        return getRolesCache().containsKey(user) ? getRolesCache().get(user) : Collections.<String> emptySet();
    }

    @Override
    public void close() {
        credentialsActor.stop();
        rolesActor.stop();
    }

    /**
     * Ask the persistence actors to start up
     */
    @Override
    public void init() {
        credentialsActor.start();
        rolesActor.start();
    }

    @Override
    public Map<String, MutableCapability> getCapabilities(final CapabilityCreator creator) {
        Map<String, MutableCapability> capabilities = new HashMap<String, MutableCapability>();
        capabilities.put("admin/security/administration", creator.makeCapability(new ServerCapabilityFactory() {

            @Override
            public Map<String, MutableCapability> getCapabilities(final CapabilityContext context) {
                Map<String, MutableCapability> adminSecurityAdminCapabilities = new HashMap<String, MutableCapability>();
                User user = context.getUser();
                if (securityEnablementService.isSecurityEnabled()) {
                    // provide user management capabilities and password management capability
                    if (user.hasRole("admin")) {
                        adminSecurityAdminCapabilities.put("administerUser", creator.makeCapability());
                        adminSecurityAdminCapabilities.put("createUser", creator.makeCapability());
                    }
                    adminSecurityAdminCapabilities.put("changePassword", creator.makeCapability());
                }
                return adminSecurityAdminCapabilities;
            }

        }, true));

        return capabilities;
    }

}
