/*
 * Checks logons against directory servers that the UnboundID SDK runs in memory, through three
 * routes: the credentials store factory, the offline logon tester in a child JVM, and a forked
 * server. startDirectory builds one LDAP tree and writes a security.config pointing at it into a
 * temporary workspace. It also keeps the config text in ldapConfig, which one test edits to make a
 * variant. The Active Directory test builds its own server and workspace and shuts them down in a
 * finally block. The checks accept the right user, refuse wrong passwords and unknown names, and
 * map group membership to the server admin role.
 */
package com.zaldarex.server.container.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SimpleBindRequest;
import com.zaldarex.server.container.server.security.CredentialsStore;
import com.zaldarex.server.container.server.security.CredentialsStoreFactory;
import com.zaldarex.server.container.server.security.troubleshooting.TestLogonMain;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.testing.RunningServer;

/**
 * Directory logons: a workspace whose security.config points at an in-memory LDAP server, read by the
 * credentials store factory the server uses and by the offline logon tester.
 */
class LdapLogonTest {

    @TempDir
    static Path workspace;
    private static InMemoryDirectoryServer directory;
    /**
     * Holds the exact config text written at start-up. The string replacements in a later test
     * depend on its spelling and on its line breaks.
     */
    private static String ldapConfig;

    @BeforeAll
    static void startDirectory() throws Exception {
        final InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // These extra bind credentials let the config's adminuser bind with secret without having
        // a directory entry of its own.
        config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "secret");
        directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        directory.add("dn: ou=groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: groups");
        // alice is the only person in the tree and the only member of rtcpAdmins, the group that
        // groupMappings maps to admin.
        directory.add("dn: uid=alice,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: alice",
                "cn: Alice", "sn: Smith", "userPassword: alicepw");
        directory.add("dn: cn=rtcpAdmins,ou=groups,dc=example,dc=com", "objectClass: groupOfNames", "cn: rtcpAdmins",
                "member: uid=alice,ou=people,dc=example,dc=com");
        directory.startListening();

        // The factory is given the security folder, while the logon tester is given the workspace
        // itself.
        final File security = workspace.resolve("security").toFile();
        security.mkdirs();
        // The lines are joined with \n and end with no trailing newline. The port is read from the
        // directory after startListening, so the config can only be written after the server is
        // listening.
        ldapConfig = String.join("\n",
                "credentialsStore=LDAP",
                "url=ldap://localhost:" + directory.getListenPort(),
                "adminuser=cn=admin,dc=example,dc=com",
                "adminpassword=secret",
                "searchBase=dc=example,dc=com",
                "userSearchBase=ou=people,dc=example,dc=com",
                "userFilter=(uid={0})",
                "userNameAttribute=uid",
                "groupIdentifier=cn",
                "allGroupsFilter=(objectClass=groupOfNames)",
                "userGroupFilter=(member={0})",
                "parentGroupFilter=(objectClass=groupOfNames)",
                "groupMappings=rtcpAdmins=admin");
        Files.writeString(new File(security, "security.config").toPath(), ldapConfig);
    }

    @AfterAll
    static void stopDirectory() {
        directory.shutDown(true);
    }

    @Test
    void directoryUserLogsInWithTheRolesOfItsGroups() throws Exception {
        // init is called before getObject, the order that every test here uses.
        final CredentialsStoreFactory factory = new CredentialsStoreFactory(workspace.resolve("security").toString(), null);
        factory.init();
        final CredentialsStore store = factory.getObject();
        // hasMatch returns the user's name on success and null on a wrong password or an unknown
        // user; it does not return a boolean.
        assertEquals("alice", store.hasMatch("alice", "alicepw"));
        // The role comes from alice's membership in rtcpAdmins, which groupMappings maps to admin.
        assertTrue(store.getRoles("alice").contains(Role.SERVER_ADMIN));
        assertNull(store.hasMatch("alice", "wrong"));
        // a name the directory does not hold
        assertNull(store.hasMatch("nobody", "pw"));
        assertNull(store.userExists("nobody"));
    }

    /** Without userNameAttribute the name attribute comes from the user filter, here its first term. */
    @Test
    void userNameAttributeFromTheFirstTermOfTheUserFilter(@TempDir final Path other) throws Exception {
        final Path security = Files.createDirectories(other.resolve("security"));
        // Two edits are made: the filter becomes an AND whose first term is uid, and the
        // userNameAttribute line is removed together with its newline so that no blank line is
        // left.
        Files.writeString(security.resolve("security.config"), ldapConfig
                .replace("userFilter=(uid={0})", "userFilter=(&(uid={0})(objectClass=inetOrgPerson))").replace("userNameAttribute=uid\n", ""));
        final CredentialsStoreFactory factory = new CredentialsStoreFactory(security.toString(), null);
        factory.init();
        assertEquals("alice", factory.getObject().hasMatch("alice", "alicepw"));
    }

    @Test
    void offlineLogonTester() throws Exception {
        // The tester's exit code is 0 for a valid logon and non-zero otherwise.
        assertEquals(0, logon("alice", "alicepw"));
        assertNotEquals(0, logon("nobody", "pw"));
    }

    /** The server started on this workspace signs the directory user in through the token API, with the roles of its groups. */
    @Test
    void directoryUserSignsInToTheServer() throws Exception {
        // try-with-resources closes the fork even when an assertion fails. The explicit close
        // further down happens earlier, inside the block, so that the file it writes can be
        // checked.
        try (RunningServer.Forked server = RunningServer.fork(workspace)) {
            final String base = server.url;
            final HttpClient http = HttpClient.newHttpClient();
            // The credentials are sent as Basic authorization on an empty POST. The access_token
            // from the JSON reply then authenticates the user request.
            final HttpResponse<String> signIn = http.send(HttpRequest.newBuilder(URI.create(base + "auth/session-sign-in"))
                    .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:alicepw".getBytes()))
                    .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, signIn.statusCode(), signIn.body());
            final String token = new ObjectMapper().readTree(signIn.body()).get("access_token").asText();
            final String user = http.send(HttpRequest.newBuilder(URI.create(base + "api/user/")).header("Authorization",
                    "X-Jazz-Session " + token).build(), HttpResponse.BodyHandlers.ofString()).body();
            // serverAdmin being true shows that the directory group reached the server's roles,
            // not just that the logon succeeded.
            assertTrue(new ObjectMapper().readTree(user).get("serverAdmin").asBoolean(), user);
            // a name the directory does not hold
            assertEquals(401, http.send(HttpRequest.newBuilder(URI.create(base + "auth/session-sign-in"))
                    .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("nobody:pw".getBytes()))
                    .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.discarding()).statusCode());
            // on shutdown the diagnostic log service writes its events to the workspace (preDestroy)
            server.close();
            assertTrue(Files.readString(workspace.resolve("remoteLogs/DiagnosticEventLog.csv")).startsWith("LEVEL,"));
        }
    }

    /**
     * Active Directory: users bind as name@domain and their groups are found through the tokenGroups SIDs.
     * The in-memory directory plays AD without a schema, with a bind interceptor for the name@domain form.
     */
    @Test
    void activeDirectoryUserGetsTheRolesOfItsTokenGroups(@TempDir final Path adWorkspace) throws Exception {
        final InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // The schema is switched off so that entries can use classes and attributes that a
        // standard LDAP schema lacks, such as user, sAMAccountName, tokenGroups and objectSid.
        config.setSchema(null);
        config.addAdditionalBindCredentials("cn=administrator,dc=example,dc=com", "secret");
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            @Override
            public void processSimpleBindRequest(final InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
                final String name = request.getRequest().getBindDN();
                if (name.endsWith("@example.com")) {
                    final String user = name.substring(0, name.indexOf('@'));
                    request.setRequest(new SimpleBindRequest((user.equals("administrator") ? "cn=" + user : "cn=" + user + ",ou=people")
                            + ",dc=example,dc=com", request.getRequest().getPassword().getValue()));
                }
            }
        });
        final InMemoryDirectoryServer ad = new InMemoryDirectoryServer(config);
        ad.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        ad.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        // S-1-5-21-1-2-3-1001 in binary form: revision, count, authority, then little-endian sub-authorities
        final byte[] sid = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).put((byte) 5)
                .put(new byte[] {0, 0, 0, 0, 0, 5}).putInt(21).putInt(1).putInt(2).putInt(3).putInt(1001).array();
        // bob's tokenGroups holds the SID in binary, while the group keeps the same SID as text in
        // objectSid. The role check below depends on the two forms being matched.
        ad.add(new Entry("cn=bob,ou=people,dc=example,dc=com", new Attribute("objectClass", "user"),
                new Attribute("sAMAccountName", "bob"), new Attribute("userPassword", "bobpw"), new Attribute("tokenGroups", sid)));
        ad.add("dn: cn=rtcpAdmins,dc=example,dc=com", "objectClass: group", "cn: rtcpAdmins", "objectSid: S-1-5-21-1-2-3-1001");
        ad.startListening();
        try {
            final File security = adWorkspace.resolve("security").toFile();
            security.mkdirs();
            Files.writeString(new File(security, "security.config").toPath(), String.join("\n",
                    "credentialsStore=ACTIVEDIRECTORY", "url=ldap://localhost:" + ad.getListenPort(), "domain=example.com",
                    "adminuser=administrator@example.com", "adminpassword=secret", "searchBase=dc=example,dc=com",
                    "allGroupsFilter=(objectClass=group)", "groupMappings=rtcpAdmins=admin"));
            final CredentialsStoreFactory factory = new CredentialsStoreFactory(security.getPath(), null);
            factory.init();
            final CredentialsStore store = factory.getObject();
            // the canonical name carries the domain
            assertEquals("example.com\\bob", store.hasMatch("bob", "bobpw"));
            assertTrue(store.getRoles("example.com\\bob").contains(Role.SERVER_ADMIN));
            assertNull(store.hasMatch("nobody", "pw"));
        } finally {
            ad.shutDown(true);
        }
    }

    /**
     * Runs TestLogonMain in a fresh JVM from the current java.home with this test's classpath, and
     * returns its exit code. inheritIO passes the child's output to this process, and waitFor
     * blocks until the child ends.
     */
    private static int logon(final String user, final String password) throws Exception {
        final String java = System.getProperty("java.home") + "/bin/java";
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), TestLogonMain.class.getName(),
                workspace.toString(), user, password).inheritIO().start().waitFor();
    }
}
