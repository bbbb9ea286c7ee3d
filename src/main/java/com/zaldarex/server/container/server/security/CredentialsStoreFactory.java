/*
 * Chooses and creates the credentials store named by the credentialsStore property in the working
 * directory's configuration, and falls back to the file store. init builds the store through the
 * matching CSType constant and initialises it. It must be called before getObject, which otherwise
 * returns null. The FILE type also needs the SecurityEnablementService passed to the constructor.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.security.ldap.ADCredentialsStore;
import com.zaldarex.server.container.server.security.ldap.GenericLDAPCredentialsStore;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.server.security.util.SecurityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory to create a credentials store based on the configured store type.
 * 
 */
public class CredentialsStoreFactory {
    private final String workingDirectory;
    private CredentialsStore store;
    /**
     * Static so the enum constants can reach it; each new factory overwrites it, so a FILE store
     * gets the service from the most recently built factory.
     */
    private static SecurityEnablementService securityEnablementService;

    public CredentialsStoreFactory(final String workingDirectory,
            final SecurityEnablementService securityEnablementService) {
        this.workingDirectory = workingDirectory;
        CredentialsStoreFactory.securityEnablementService = securityEnablementService;
    }

    public void init() {
        store = getType().getStore(workingDirectory);
        store.init();
    }

    private CSType getType() {
        return getType(workingDirectory);
    }

    public static CSType getType(final String workingDirectory) {
        CSType type = CSType.get(SecurityUtils.getConfiguration(workingDirectory).getProperty("credentialsStore"));
        // A missing or unrecognised value falls back to FILE. For a missing property,
        // String.valueOf gives "null", which is uppercased to "NULL" and matches no constant.
        return type == null ? CSType.FILE : type;
    }

    public CredentialsStore getObject() throws Exception {
        return store;
    }

    public static enum CSType {
        FILE {
            @Override
            CredentialsStore getStore(final String workingDir) {
                return new FileCredentialsStore(workingDir, securityEnablementService);
            }
        },
        ACTIVEDIRECTORY {
            @Override
            CredentialsStore getStore(final String workingDir) {
                return new ADCredentialsStore(new FileBasedConfigProvider(workingDir));
            }
        },
        LDAP {
            @Override
            CredentialsStore getStore(final String workingDir) {
                return new GenericLDAPCredentialsStore(new FileBasedConfigProvider(workingDir));
            }
        };

        abstract CredentialsStore getStore(final String workingDirectory);

        private static Map<String, CSType> getTypes() {
            Map<String, CSType> types = new HashMap<String, CSType>();
            for (CSType type : values()) {
                types.put(type.name(), type);
            }
            return types;
        }

        public static CSType get(final String name) {
            // Matching ignores case, so "ldap" and "Ldap" both map to LDAP. The name map is
            // rebuilt on each call.
            return getTypes().get(String.valueOf(name).toUpperCase());
        }
    }
}
