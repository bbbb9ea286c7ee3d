/*
 * Drives the security configuration tool end to end. Each test opens a new window on its own
 * temporary workspace through SecurityConfigurationView.main, fills in fields, picks the
 * configuration type, maps directory groups to roles and presses OK. What was written is then
 * checked in one of four ways: through a CredentialsStore built from the security folder, through
 * SecurityUtils, by opening the tool again, or by signing in to a forked server. All Swing access
 * goes through onEdt, and the helpers find components by label or text among the ones showing.
 * Every window is disposed after each test.
 */
package com.zaldarex.server.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fasterxml.jackson.databind.JsonNode;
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
import com.zaldarex.server.container.server.security.util.SecurityUtils;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.installer.view.SecurityConfigurationView;
import com.zaldarex.server.testing.RunningServer;

/**
 * The security configuration tool as its start opens it on a workspace folder, driven through its window (typing,
 * clicks, the type selector): the files OK writes and logins against them. The directory is an in-memory one that
 * serves both the generic LDAP settings (alice) and the Active Directory ones (bob, a name@domain bind and
 * tokenGroups); without a schema, so one group entry is a group of either kind.
 */
class SecurityConfigurationToolTest {

    /**
     * JUnit gives each test a new empty folder, so files written by one test never reach the next.
     */
    @TempDir
    Path workspace;
    /**
     * Shared by all tests: started before the first test and shut down after the last.
     */
    private static InMemoryDirectoryServer directory;
    private static String url;

    @BeforeAll
    static void startDirectory() throws Exception {
        final InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // With no schema, the directory accepts any object classes and attributes, so bob can
        // carry sAMAccountName and tokenGroups.
        config.setSchema(null);
        // Lets cn=admin bind with the password secret, the admin the tests type in, even though no
        // entry for it is added.
        config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "secret");
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            @Override
            public void processSimpleBindRequest(final InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
                final String name = request.getRequest().getBindDN();
                if (name.endsWith("@example.com")) {
                    final String user = name.substring(0, name.indexOf('@'));
                    request.setRequest(new SimpleBindRequest("cn=" + user + (user.equals("admin") ? "" : ",ou=people")
                            + ",dc=example,dc=com", request.getRequest().getPassword().getValue()));
                }
            }
        });
        directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        directory.add("dn: cn=alice,ou=people,dc=example,dc=com", "objectClass: person", "cn: alice", "uid: alice",
                "userPassword: alicepw");
        // S-1-5-21-1-2-3-1001 in binary form
        final byte[] sid = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).put((byte) 5)
                .put(new byte[] {0, 0, 0, 0, 0, 5}).putInt(21).putInt(1).putInt(2).putInt(3).putInt(1001).array();
        // The SID bytes above hold revision 1, a count of 5 subauthorities, the 6-byte authority 5
        // in big-endian order, and the subauthorities 21, 1, 2, 3 and 1001 as little-endian ints.
        // That makes 1+1+6+5*4 = 28 bytes, which bob's tokenGroups carries.
        directory.add(new Entry("cn=bob,ou=people,dc=example,dc=com", new Attribute("objectClass", "user"),
                new Attribute("sAMAccountName", "bob"), new Attribute("userPassword", "bobpw"), new Attribute("tokenGroups", sid)));
        // One entry serves both lookups: alice is a uniqueMember, and its objectSid is the text
        // form of the SID in bob's tokenGroups.
        directory.add("dn: cn=rtcpAdmins,dc=example,dc=com", "objectClass: groupOfUniqueNames", "objectClass: group",
                "cn: rtcpAdmins", "uniqueMember: cn=alice,ou=people,dc=example,dc=com", "objectSid: S-1-5-21-1-2-3-1001");
        directory.startListening();
        // The URL uses the port the listener got, read after startListening.
        url = "ldap://localhost:" + directory.getListenPort();
    }

    @AfterAll
    static void stopDirectory() {
        // Passing true also closes any client connections that are still open.
        directory.shutDown(true);
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Disposing every window stops later tests from finding this test's tool or dialogs,
        // because open and clickForErrorDialog scan all windows.
        onEdt(() -> {
            Arrays.stream(Window.getWindows()).forEach(Window::dispose);
            return null;
        });
    }

    @Test
    void builtInStoreUserSignsInToTheServer() throws Exception {
        final Window tool = open();
        // A new workspace opens on the built-in file store.
        assertEquals(SecurityConfigType.FILE, selectedType(tool));
        type(tool, "Admin username", "boss");
        type(tool, "Admin password", "pw1");
        type(tool, "Re-enter password", "pw1");
        click(tool, "OK");
        // OK writes the config, password and roles files into the workspace's security folder.
        for (final String file : new String[] {"security.config", ".password", ".roles"}) {
            assertTrue(Files.isRegularFile(security().resolve(file)), file);
        }
        // The forked server reads these files, and the user created here comes back as a server
        // admin.
        assertTrue(signInToServer("boss", "pw1").get("serverAdmin").asBoolean());
    }

    @Test
    void okStaysDisabledWithoutAUserNameOrWhileThePasswordsDiffer() throws Exception {
        final Window tool = open();
        type(tool, "Admin password", "secret");
        type(tool, "Re-enter password", "secret");
        // Matching passwords alone do not enable OK; a user name is needed as well.
        assertFalse(button(tool, "OK").isEnabled());
        type(tool, "Admin username", "boss");
        assertTrue(button(tool, "OK").isEnabled());
        // typed a key at a time, the second password matches the first on its way
        type(tool, "Re-enter password", "secret2");
        // The final, differing text decides, even though the passwords matched after the sixth
        // key.
        assertFalse(button(tool, "OK").isEnabled());
    }

    @Test
    void directoryGroupsMappedToRolesLogTheDirectoryUserIn() throws Exception {
        final Window tool = open();
        select(tool, SecurityConfigType.LDAP);
        type(tool, "url", "ldap://localhost:1");
        // Nothing listens on port 1, so Connect shows an error dialog titled Connection Failed.
        // clickForErrorDialog closes it so the test can go on.
        assertEquals("Connection Failed", clickForErrorDialog(tool, "Connect").getTitle());
        type(tool, "url", url);
        type(tool, "admin user", "cn=admin,dc=example,dc=com");
        type(tool, "password", "secret");
        type(tool, "search base", "dc=example,dc=com");
        click(tool, "Connect");
        // Mapping the group to the admin role is what gives alice SERVER_ADMIN below.
        mapGroup(tool, "rtcpAdmins", "admin");
        click(tool, "OK");
        final CredentialsStore store = credentialsStore();
        // hasMatch gives the name the store knows the user by; for the generic directory, that is
        // the plain user name.
        assertEquals("alice", store.hasMatch("alice", "alicepw"));
        assertTrue(store.getRoles("alice").contains(Role.SERVER_ADMIN));
    }

    @Test
    void groupMissingFromALaterConnectLeavesTheGroupsTree() throws Exception {
        final Window tool = open();
        select(tool, SecurityConfigType.LDAP);
        type(tool, "url", url);
        type(tool, "admin user", "cn=admin,dc=example,dc=com");
        type(tool, "password", "secret");
        type(tool, "search base", "dc=example,dc=com");
        click(tool, "Connect");
        mapGroup(tool, "rtcpAdmins", "admin");
        // no group lies under the people
        type(tool, "search base", "ou=people,dc=example,dc=com");
        click(tool, "Connect");
        final JTree groups = find(tool, JTree.class).get(0);
        // The tree is rebuilt from the second search, so rtcpAdmins and its mapping are gone.
        assertEquals(0, (int) onEdt(groups::getRowCount));
    }

    @Test
    void activeDirectoryGroupsMappedToRolesLogTheDirectoryUserIn() throws Exception {
        final Window tool = open();
        select(tool, SecurityConfigType.ACTIVEDIRECTORY);
        fillActiveDirectory(tool);
        click(tool, "Connect");
        mapGroup(tool, "rtcpAdmins", "admin");
        click(tool, "OK");
        final CredentialsStore store = credentialsStore();
        // For Active Directory, the store names the user by domain and account, example.com\bob,
        // and looks up roles under that name.
        assertEquals("example.com\\bob", store.hasMatch("bob", "bobpw"));
        assertTrue(store.getRoles("example.com\\bob").contains(Role.SERVER_ADMIN));
    }

    @Test
    void noneSwitchesSecurityOff() throws Exception {
        final Window tool = open();
        select(tool, SecurityConfigType.NONE);
        click(tool, "OK");
        // Choosing NONE leaves a configuration in which SecurityUtils finds security switched off.
        assertFalse(SecurityUtils.isSecurityEnabled(security().toString()));
    }

    @Test
    void openedAgainTheToolShowsTheStoredTypeAndSettings() throws Exception {
        Window tool = open();
        select(tool, SecurityConfigType.LDAP);
        type(tool, "url", url);
        type(tool, "admin user", "cn=admin,dc=example,dc=com");
        type(tool, "password", "secret");
        type(tool, "search base", "dc=example,dc=com");
        click(tool, "Connect");
        mapGroup(tool, "rtcpAdmins", "admin");
        click(tool, "OK");
        // A second tool window opens on the same workspace; open leaves out the windows that
        // existed before it.
        tool = open();
        assertEquals(SecurityConfigType.LDAP, selectedType(tool));
        assertEquals(url, field(tool, "url").getText());
        // The directory password comes back into its field exactly as it was typed.
        assertEquals("secret", field(tool, "password").getText());
        assertEquals("dc=example,dc=com", field(tool, "search base").getText());
        final JTree groups = find(tool, JTree.class).get(0);
        // The second visible row is the admin role under rtcpAdmins, so the stored mapping is
        // rebuilt in the groups tree.
        assertEquals("[Groups, rtcpAdmins, admin]", onEdt(() -> groups.getPathForRow(1).toString()));
    }

    /** A second Active Directory configuration is stored under indexed keys and read back into its own tab. */
    @Test
    void additionalConfigurationIsReadBack() throws Exception {
        Window tool = open();
        select(tool, SecurityConfigType.ACTIVEDIRECTORY);
        fillActiveDirectory(tool);
        onEdt(() -> {
            // Setting the first spinner to 2 adds a second configuration. The fields typed next
            // are the showing ones, which belong to that configuration, as the read-back below
            // confirms.
            find(tool, JSpinner.class).get(0).setValue(2);
            return null;
        });
        type(tool, "url", "ldap://other.example.org");
        type(tool, "admin domain", "other.example.org");
        click(tool, "OK");
        final Window reopened = open();
        final JTabbedPane tabs = find(reopened, JTabbedPane.class).get(0);
        // Two tabs come back, and the first still holds the first configuration's URL.
        assertEquals(2, (int) onEdt(tabs::getTabCount));
        assertEquals(url, field(reopened, "url").getText());
        onEdt(() -> {
            tabs.setSelectedIndex(1);
            return null;
        });
        assertEquals("ldap://other.example.org", field(reopened, "url").getText());
        // The domain typed under admin domain is read back from the field labelled default domain.
        assertEquals("other.example.org", field(reopened, "default domain").getText());
    }

    private void fillActiveDirectory(final Window tool) throws Exception {
        type(tool, "url", url);
        type(tool, "admin user", "admin");
        type(tool, "password", "secret");
        type(tool, "admin domain", "example.com");
        type(tool, "search base", "dc=example,dc=com");
    }

    private Path security() {
        return workspace.resolve("security");
    }

    private CredentialsStore credentialsStore() throws Exception {
        // The factory reads the security folder the tool wrote, and is initialised before the
        // store is taken from it.
        final CredentialsStoreFactory factory = new CredentialsStoreFactory(security().toString(), null);
        factory.init();
        return factory.getObject();
    }

    /** Opens the tool as its start does and waits for its window. */
    private Window open() throws Exception {
        // Windows already open, such as an earlier tool window in the same test, are left out of
        // the search.
        final List<Window> before = Arrays.asList(Window.getWindows());
        SecurityConfigurationView.main(new String[] {workspace.toString()});
        // Polls every 100 ms for up to 20 seconds, because main is not relied on to show the
        // window before it returns.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (final Window window : Window.getWindows()) {
                if (window instanceof SecurityConfigurationView && !before.contains(window) && onEdt(window::isShowing)) {
                    return window;
                }
            }
        }
        throw new AssertionError("the tool did not open");
    }

    private static <T> T onEdt(final Callable<T> action) throws Exception {
        // invokeAndWait may not be called from the event thread, so a call already on that thread
        // runs directly; the nested calls inside find take this path.
        if (SwingUtilities.isEventDispatchThread()) {
            return action.call();
        }
        final AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(action.call());
            } catch (final Exception e) {
                // A checked exception is wrapped so it can leave the Runnable, and invokeAndWait
                // then reports it as an InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    /** The showing components of a type, in the order the window holds them. */
    private static <T extends Component> List<T> find(final Container root, final Class<T> type) throws Exception {
        return onEdt(() -> {
            final List<T> found = new ArrayList<>();
            // Searches depth first, so a parent's showing children come before its later siblings.
            // Containers that are not showing are still searched, although their children cannot
            // be showing.
            for (final Component component : root.getComponents()) {
                if (component.isShowing() && type.isInstance(component)) {
                    found.add(type.cast(component));
                }
                if (component instanceof Container) {
                    found.addAll(find((Container) component, type));
                }
            }
            return found;
        });
    }

    /** The field that follows a label. */
    private static JTextComponent field(final Window tool, final String label) throws Exception {
        for (final JLabel candidate : find(tool, JLabel.class)) {
            if (label.equals(candidate.getText())) {
                // The field is the component right after the first showing label with exactly this
                // text, in the same parent. Any other kind of component there fails the cast.
                final List<Component> siblings = Arrays.asList(candidate.getParent().getComponents());
                return (JTextComponent) siblings.get(siblings.indexOf(candidate) + 1);
            }
        }
        throw new AssertionError("no field " + label);
    }

    /** Replaces the field's text a key at a time, as typing does. */
    private static void type(final Window tool, final String label, final String text) throws Exception {
        final JTextComponent field = field(tool, label);
        onEdt(() -> {
            // Selecting all and replacing it with nothing clears the field. Inserting one
            // character at a time then fires the document listeners once per key, so typing
            // secret2 passes through secret on the sixth key.
            field.selectAll();
            field.replaceSelection("");
            for (final char key : text.toCharArray()) {
                field.replaceSelection(String.valueOf(key));
            }
            return null;
        });
    }

    private static JButton button(final Window tool, final String text) throws Exception {
        // Takes the first showing button with exactly this text; if there is none,
        // NoSuchElementException is thrown.
        return find(tool, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    private static void click(final Window tool, final String text) throws Exception {
        final JButton button = button(tool, text);
        onEdt(() -> {
            // doClick runs the button's actions before it returns, so whatever the action sets is
            // in place when click returns.
            button.doClick();
            return null;
        });
    }

    /** Clicks a button that opens an error dialog, and closes the dialog. */
    private static JDialog clickForErrorDialog(final Window tool, final String text) throws Exception {
        final JButton button = button(tool, text);
        // Posted with invokeLater because the error dialog is modal: clicking inside invokeAndWait
        // would block until the dialog closed, and nothing would close it.
        SwingUtilities.invokeLater(button::doClick);
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (final Window window : Window.getWindows()) {
                // Takes the first showing dialog. It must hold an error-type option pane, and it
                // is disposed before being returned so its title can be checked.
                if (window instanceof JDialog && onEdt(window::isShowing)) {
                    assertEquals(JOptionPane.ERROR_MESSAGE, find(window, JOptionPane.class).get(0).getMessageType());
                    onEdt(() -> {
                        window.dispose();
                        return null;
                    });
                    return (JDialog) window;
                }
            }
        }
        throw new AssertionError("no error dialog");
    }

    @SuppressWarnings("unchecked")
    private static SecurityConfigType selectedType(final Window tool) throws Exception {
        // The type selector is the first showing combo box in the window.
        return (SecurityConfigType) onEdt(find(tool, JComboBox.class).get(0)::getSelectedItem);
    }

    @SuppressWarnings("unchecked")
    private static void select(final Window tool, final SecurityConfigType type) throws Exception {
        final JComboBox<SecurityConfigType> selector = find(tool, JComboBox.class).get(0);
        onEdt(() -> {
            // Runs on the event thread, so the tool can react to the new type before the next
            // helper looks for fields.
            selector.setSelectedItem(type);
            return null;
        });
    }

    /** Selects the group in the directory groups tree and the role in the roles tree, and links them. */
    private static void mapGroup(final Window tool, final String group, final String role) throws Exception {
        final List<JTree> trees = find(tool, JTree.class);
        onEdt(() -> {
            // Tree 0 is the directory groups tree and tree 1 is the roles tree. Only expanded rows
            // are scanned, and if a name appears twice, the last matching row stays selected.
            for (int tree = 0; tree < 2; tree++) {
                final String name = tree == 0 ? group : role;
                for (int row = 0; row < trees.get(tree).getRowCount(); row++) {
                    if (name.equals(trees.get(tree).getPathForRow(row).getLastPathComponent().toString())) {
                        trees.get(tree).setSelectionRow(row);
                    }
                }
            }
            return null;
        });
        // The link button joins the two selections.
        click(tool, "<-+->");
    }

    /** Starts the server on the workspace in a process of its own and signs the user in: the user's JSON. */
    private JsonNode signInToServer(final String user, final String password) throws Exception {
        // The forked server runs on this test's workspace, so it uses the security files OK wrote,
        // and it is closed when the block ends.
        try (RunningServer.Forked server = RunningServer.fork(workspace)) {
            final HttpClient http = HttpClient.newHttpClient();
            // Signs in with Basic credentials; the access_token returned is then sent in an
            // X-Jazz-Session header to read the user.
            final HttpResponse<String> signIn = http.send(HttpRequest.newBuilder(URI.create(server.url + "auth/session-sign-in"))
                    .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes()))
                    .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, signIn.statusCode(), signIn.body());
            final String token = new ObjectMapper().readTree(signIn.body()).get("access_token").asText();
            return new ObjectMapper().readTree(http.send(HttpRequest.newBuilder(URI.create(server.url + "api/user/"))
                    .header("Authorization", "X-Jazz-Session " + token).build(), HttpResponse.BodyHandlers.ofString()).body());
        }
    }
}
