/*
 * Keeps user password hashes and role sets in two properties files under the working directory,
 * mirrored in concurrent in-memory maps that serve every lookup. init must run first: it creates
 * either file if it is missing, seeding an admin account with the SERVER_ADMIN and USER roles,
 * then loads both files into the caches. Each mutation updates the cache, then the matching
 * Properties object, then rewrites the whole file while holding the lock on this store. Stored
 * hashes carry their scheme name as a prefix, and hasMatch upgrades INTERIM entries to
 * SHA256_SALTED on the first successful login.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.server.security.util.SecurityUtils;
import com.zaldarex.server.container.shared.datamodel.Role;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FileCredentialsStore implements CredentialsStore {

    /**
     * Maps a user name to its stored hash string, which is a scheme name such as "SHA256_SALTED"
     * followed by hex digits. Lookups read it without locking.
     */
    private final Map<String, String> credentialsCache = new ConcurrentHashMap<>();

    /**
     * Maps a user name to its role set. getRoles hands out these sets themselves, so callers see
     * later addRole and removeRole changes.
     */
    private final Map<String, Set<Role>> rolesCache = new ConcurrentHashMap<>();

    protected final File credentialsFile;

    protected final File roleFile;

    /**
     * Persisted form of credentialsCache, kept in step with it so that each save writes every user
     * and not just the changed one.
     */
    protected final Properties credentialsProperties = new Properties();

    protected final Properties roleProperties = new Properties();

    public FileCredentialsStore(final String workingDirectory, final SecurityEnablementService securityEnablementService) {
        credentialsFile = SecurityUtils.getCredentialsFile(workingDirectory);
        roleFile = SecurityUtils.getRolesFile(workingDirectory);
    }

    @Override
    public void init() {
        if (!credentialsFile.exists()) {
            createCredentialsFile();
        }

        if (!roleFile.exists()) {
            createRolesFile();
        }

        // Roles load before credentials. By this point both files exist, and any freshly created
        // file already holds the seeded admin entries written through saveCredentials and addRole.
        loadPropertiesFromFile(roleFile, roleProperties);
        for (String user : roleProperties.stringPropertyNames()) {
            rolesCache.put(user, parseRoles(roleProperties.getProperty(user)));
        }

        loadPropertiesFromFile(credentialsFile, credentialsProperties);
        for (String user : credentialsProperties.stringPropertyNames()) {
            credentialsCache.put(user, credentialsProperties.getProperty(user));
        }
    }

    @Override
    public synchronized void saveCredentials(final String username, final String password) {
        // The stored value is derived from the trimmed name and password, so the plain password is
        // never kept.
        String pwdHashStr = PasswordHashScheme.sha256SaltedHash(username, password);
        getCredentialsCache().put(username, pwdHashStr);

        // save the password hash in the properties
        credentialsProperties.setProperty(username, pwdHashStr);
        savePropertiesToFile(credentialsFile, credentialsProperties);
    }

    protected String getPasswordHash(final String user) {
        return getCredentialsCache().get(user);
    }

    @Override
    public Set<String> getUsers() {
        // This is a live view of the cache's keys, so it reflects users added or deleted after the
        // call.
        return getCredentialsCache().keySet();
    }

    private Map<String, String> getCredentialsCache() {
        return credentialsCache;
    }

    private Map<String, Set<Role>> getRolesCache() {
        return rolesCache;
    }

    @Override
    public synchronized void addRole(final String user, final Role role) {
        final Map<String, Set<Role>> rolesCache = getRolesCache();

        // An existing set is changed in place, and a user with no entry gets a new set. Adding a
        // role the user already holds leaves the set unchanged but still rewrites the file.
        final Set<Role> roles = rolesCache.containsKey(user) ? rolesCache.get(user) : new HashSet<Role>();
        roles.add(role);
        rolesCache.put(user, roles);

        roleProperties.setProperty(user, serialiseRoles(roles));
        savePropertiesToFile(roleFile, roleProperties);
    }

    @Override
    public synchronized void removeRole(final String user, final Role role) {
        final Map<String, Set<Role>> rolesStore = getRolesCache();

        // Removing a role from a user with no entry stores an empty set, which is saved as an
        // empty value.
        final Set<Role> roles = rolesStore.containsKey(user) ? rolesStore.get(user) : new HashSet<Role>();
        roles.remove(role);
        rolesStore.put(user, roles);

        roleProperties.setProperty(user, serialiseRoles(roles));
        savePropertiesToFile(roleFile, roleProperties);
    }

    protected String getHash(final String password) {
        return SecurityUtils.getHash(password);
    }

    @Override
    public String userExists(final String user) {
        // Matching is exact and case-sensitive, as for any map key, and the name is returned
        // unchanged.
        if (getCredentialsCache().containsKey(user)) {
            return user;
        }
        return null;
    }

    @Override
    public String hasMatch(final String username, final String password) {
        // Returns the user name on a match. Returns null for an unknown user, a wrong password, or
        // a hash whose prefix names neither scheme, such as an MD5 entry not yet converted by
        // updateMd5ToInterim.
        String storedHash = getPasswordHash(username);
        if (storedHash == null) {
            return null;
        }

        // Check if we have a sha256saltedHash.
        if (storedHash.startsWith(PasswordHashScheme.SHA256_SALTED.name())) {
            if (storedHash.equals(PasswordHashScheme.sha256SaltedHash(username, password))) {
                return username;
            }
            return null;
        }

        // Check if we have an interim hash.
        if (storedHash.startsWith(PasswordHashScheme.INTERIM.name())) {
            // An INTERIM entry wraps the legacy hash of name plus password. That hash is
            // recomputed with getHash and wrapped the same way before comparing.
            String md5Hash = getHash(username + password);
            if (storedHash.equals(PasswordHashScheme.interimHash(username, md5Hash))) {
                String pwdHashStr = PasswordHashScheme.sha256SaltedHash(username, password);
                synchronized (this) {
                    // The stored hash is read again under the lock and replaced only if it is
                    // still the one just verified. This keeps a password saved by another thread
                    // in the meantime from being overwritten.
                    if (storedHash.equals(getPasswordHash(username))) {
                        getCredentialsCache().put(username, pwdHashStr);

                        credentialsProperties.setProperty(username, pwdHashStr);
                        savePropertiesToFile(credentialsFile, credentialsProperties);
                    }
                }
                return username;
            }
            return null;
        }

        // If neither then it is an unknown hash scheme.
        return null;
    }

    @Override
    public synchronized boolean deleteUser(final String user) {
        // The result reports only whether credentials existed. Roles are removed either way, and
        // both files are rewritten even when nothing was found.
        boolean result = getCredentialsCache().remove(user) != null;
        credentialsProperties.remove(user);
        savePropertiesToFile(credentialsFile, credentialsProperties);

        getRolesCache().remove(user);
        roleProperties.remove(user);
        savePropertiesToFile(roleFile, roleProperties);

        return result;
    }

    @Override
    public Set<Role> getRoles(final String user) {
        return (getRolesCache().containsKey(user)) ? getRolesCache().get(user) : Collections.<Role>emptySet();
    }

    @Override
    public boolean canAlterUsers() {
        return true;
    }

    @Override
    public void close() {
        // We don't need to close as nothing has been opened.
    }

    private Properties loadPropertiesFromFile(final File file, final Properties properties) {
        try {
            // Files are read as UTF-8. Any failure, including a missing file, is rethrown
            // unchecked.
            try (Reader fileReader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                properties.load(fileReader);
            }
            return properties;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private final void savePropertiesToFile(final File file, final Properties properties) {
        try {
            try (final Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                // Properties.store rewrites the whole file each time, with a comment line and a
                // timestamp line at the top.
                properties.store(writer, "RTCP");
            }
            return;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private final void createCredentialsFile() {
        try {
            credentialsFile.createNewFile();
            // This runs before init loads the file, so the new entry reaches the file through
            // saveCredentials and is then read back.
            saveCredentials("admin", "admin");
            return;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private final void createRolesFile() {
        try {
            roleFile.createNewFile();
            addRole("admin", Role.SERVER_ADMIN);
            addRole("admin", Role.USER);
            return;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private final Set<Role> parseRoles(final String roleString) {
        final Set<Role> roles = new HashSet<>();
        if (roleString != null) {
            // split drops trailing empty strings, so the trailing comma written by serialiseRoles
            // yields no extra element: "a,b," gives two names.
            for (String role : roleString.split(",")) {
                Role roleInstance = Role.fromString(role);
                roles.add(roleInstance);
            }
        }
        return roles;
    }

    private final String serialiseRoles(final Set<Role> roles) {
        final StringBuilder builder = new StringBuilder();
        for (Role role : roles) {
            // Each id is followed by a comma, so roles with ids a and b give "a,b,", in an
            // unspecified set order.
            builder.append(role.getId()).append(",");
        }
        return builder.toString();
    }

    public void updateMd5ToInterim() {
        boolean dirty = false;
        // Any hash with neither scheme prefix is treated as MD5 and wrapped in place, so no
        // password is needed. The file is written once at the end, and only if something changed.
        for (String username : getUsers()) {
            String currentHash = getPasswordHash(username);
            // Check if it is MD5.
            if (!currentHash.startsWith(PasswordHashScheme.INTERIM.name())
                    && !currentHash.startsWith(PasswordHashScheme.SHA256_SALTED.name())) {
                dirty = true;
                String pwdHashStr = PasswordHashScheme.interimHash(username, currentHash);
                getCredentialsCache().put(username, pwdHashStr);

                credentialsProperties.setProperty(username, pwdHashStr);
            }
        }

        if (dirty) {
            savePropertiesToFile(credentialsFile, credentialsProperties);
        }
    }

    private enum PasswordHashScheme {
        MD5, INTERIM, SHA256_SALTED;

        private static String interimHash(final String username, final String md5Hash) {
            final int SHA256_TRUNCATED_LEN = 16;
            // The interim salt passes a length of 16 where sha256SaltedHash passes -1, so the two
            // schemes derive different salts from the same trimmed name.
            byte[] saltOfUserName = SecurityUtils.digest(null, username.trim().getBytes(), SHA256_TRUNCATED_LEN);
            // The second input is the stored legacy hash, not a password, which lets
            // updateMd5ToInterim convert entries without any login.
            byte[] pwdHash = SecurityUtils.digest(saltOfUserName, md5Hash.trim().getBytes(), -1);
            return INTERIM.name() + SecurityUtils.digestToHex(pwdHash);
        }

        private static String sha256SaltedHash(final String username, final String password) {
            byte[] saltOfUserName = SecurityUtils.digest(null, username.trim().getBytes(), -1);
            // Only the password bytes are encoded as UTF-8. The name uses the platform default
            // charset.
            byte[] pwdHash = SecurityUtils.digest(saltOfUserName, password.trim().getBytes(Charset.forName("UTF-8")), -1);
            return SHA256_SALTED.name() + SecurityUtils.digestToHex(pwdHash);
        }
    }
}
