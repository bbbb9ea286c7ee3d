package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.security.ldap.ADCredentialsStore;
import com.zaldarex.server.container.server.security.ldap.GenericLDAPCredentialsStore;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.server.security.util.SecurityUtils;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.FactoryBean;

/**
 * Factory class used to spawn different authentication and authorization store
 * objects.
 */
public class CredentialsStoreFactory implements FactoryBean<CredentialsStore> {

    /**
     * Supported authentication store type.
     */
    public enum CSType {

        /**
         * Flat-file store.
         */
        FILE {

            @Override
            CredentialsStore getStore(final String workingDirectory) {
                return new FileCredentialsStore(workingDirectory, securityEnablementService);
            }

        },
        /**
         * Active Directory store.
         */
        ACTIVEDIRECTORY {

            @Override
            CredentialsStore getStore(final String workingDirectory) {
                return new ADCredentialsStore(workingDirectory);

            }

        },
        /**
         * LDAP directory store.
         */
        LDAP {

            @Override
            CredentialsStore getStore(final String workingDirectory) {
                return new GenericLDAPCredentialsStore(workingDirectory);
            }

        };

        abstract CredentialsStore getStore(String workingDirectory);

        private static Map<String, CSType> getTypes() {
            Map<String, CSType> types = new HashMap<>();
            for (CSType type : values()) {
                types.put(type.name(), type);
            }
            return types;
        }

        /**
         * Looks up a store type by name, ignoring case; returns {@code null} if there is none.
         */
        public static CSType get(final String name) {
            return getTypes().get(String.valueOf(name).toUpperCase());
        }

    }

    private final String workingDirectory;
    private CredentialsStore store;
    private static SecurityEnablementService securityEnablementService;

    /**
     * Creates a new instance.
     *
     * @param workingDirectory
     *            working system directory
     * @param securityEnablementService
     *            the service to use to find out if security is enabled or not
     */
    public CredentialsStoreFactory(final String workingDirectory, final SecurityEnablementService securityEnablementService) {
        this.workingDirectory = workingDirectory;
        CredentialsStoreFactory.securityEnablementService = securityEnablementService;
    }

    /**
     * Instantiates the authentication component and calls the
     * {@link com.zaldarex.server.container.server.security.CredentialsStore#init()}
     * method to perform general credentials store initialization logic.
     */
    public void init() {
        store = getType().getStore(workingDirectory);
        store.init();
    }

    private CSType getType() {
        CSType type = CSType.get(SecurityUtils.getConfiguration(workingDirectory).getProperty("credentialsStore"));
        return type == null ? CSType.FILE : type;
    }

    @Override
    public CredentialsStore getObject() throws Exception {
        return store;
    }

    @Override
    public Class<CredentialsStore> getObjectType() {
        return CredentialsStore.class;
    }

    /**
     * Provides guarantee that this factory will always return the same credentials store instance.
     */
    @Override
    public boolean isSingleton() {
        return true;
    }
}
