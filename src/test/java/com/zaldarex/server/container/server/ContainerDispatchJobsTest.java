/*
 * Integration tests that send the container's dispatch actions to a running server over GWT-RPC,
 * as the browser client would, and assert on each result or on the exception the server returns.
 * One administrator token is obtained before any test and shared through static state. Every call
 * goes through run, which sets a token on the action and hands back either the result or the
 * exception. Tests cover users and roles, lockout, security settings and API tokens, domains,
 * results databases, logs and the licence. Tests that switch domain-level security on switch it
 * back off in a finally block.
 */
package com.zaldarex.server.container.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.net.http.HttpRequest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zaldarex.server.container.shared.action.*;
import com.zaldarex.server.container.shared.datamodel.DatabaseDescriptorType;
import com.zaldarex.server.container.shared.datamodel.DatabaseDriver;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.SecurityConfigDetails;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.WireActivityLogField;
import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;
import com.zaldarex.server.container.shared.datamodel.WireDiagnosticLogField;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.DeletionStatus;
import com.zaldarex.server.container.shared.dispatch.NotCapableException;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.container.shared.dispatch.SetException;
import com.zaldarex.server.testing.GwtRpc;
import com.zaldarex.server.testing.RunningServer;

/** The container's dispatch jobs as the browser client sends them, with their rules and error paths. */
class ContainerDispatchJobsTest {

    /**
     * Shared by every test; each call made through run or login goes out on this one RPC client.
     */
    private static GwtRpc rpc;
    /**
     * The default administrator's token, obtained once in signIn and passed to run by most tests.
     */
    private static SecurityToken admin;

    @BeforeAll
    static void signIn() throws Exception {
        // Runs before any test; if the default administrator cannot sign in, every test that uses
        // admin fails.
        rpc = new GwtRpc("container");
        admin = login("admin", "admin").getToken();
    }

    private static AuthenticationResult login(final String user, final String password) throws Exception {
        // No token is set on this action, and the result is returned even when the login is
        // refused, so callers can check isAuthenticated or isLocked themselves.
        return (AuthenticationResult) rpc.execute(new AuthenticationAction(user, password)).result;
    }

    /** Runs the action as the holder of the token and returns the result, or the exception if there is one. */
    @SuppressWarnings("unchecked")
    private static <R> R run(final SecurityToken token, final BaseAction<?> action) throws Exception {
        // The token is stored on the action object itself, so an action run more than once, like
        // the audit summary, carries the last token set.
        action.setToken(token);
        final GwtRpc.Outcome outcome = rpc.execute(action);
        // An exception takes precedence over a result, so error cases are checked with
        // assertInstanceOf on the returned object. The cast to R is unchecked, so a wrong expected
        // type shows up as a ClassCastException at the caller's assignment.
        return (R) (outcome.exception != null ? outcome.exception : outcome.result);
    }

    /** A set the GWT-RPC policy knows (the client sends HashSets). */
    @SafeVarargs
    private static <T> Set<T> set(final T... values) {
        // With no arguments this gives an empty HashSet, which the revoke call below passes as the
        // roles to add.
        return new HashSet<>(Arrays.asList(values));
    }

    private static DomainDetails createDomain(final String name) throws Exception {
        final CreateDomainResult created = run(admin, new CreateDomainAction(name));
        // The failure messages become the assertion message, so a refused create stops the test
        // here rather than leaving a null domain to fail later.
        assertTrue(created.isSuccess(), String.valueOf(created.getFailureMessages()));
        return created.getDomain();
    }

    @Test
    void usersPasswordsAndRoles() throws Exception {
        assertTrue(((CreateUserResult) run(admin, new CreateUserAction("carol", "pw1"))).isCreated());
        assertTrue(((UserExistsResult) run(admin, new UserExistsAction("carol"))).isExists());
        assertTrue(((GetUsersResult) run(admin, new GetUsersAction())).getUsers().stream().anyMatch(u -> u.getName().equals("carol")));

        final SecurityToken carol = login("carol", "pw1").getToken();
        // A wrong current password is reported without changing anything; the second call uses pw1
        // and succeeds, so from here carol's password is pw2.
        assertTrue(((ChangePasswordResult) run(carol, new ChangePasswordAction("carol", "wrong", "pw2"))).isCurrentPasswordIncorrect());
        assertFalse(((ChangePasswordResult) run(carol, new ChangePasswordAction("carol", "pw1", "pw2"))).isCurrentPasswordIncorrect());
        // a user without the server-admin role may not manage users or see the security configuration
        final SecurityToken plain = login("carol", "pw2").getToken();
        // A non-admin create is not thrown as an error: the result reports it as not created, and
        // the admin token confirms that eve does not exist.
        assertFalse(((CreateUserResult) run(plain, new CreateUserAction("eve", "pw"))).isCreated());
        assertFalse(((UserExistsResult) run(admin, new UserExistsAction("eve"))).isExists());
        // The refusal comes back as a NotCapableException object through run, not as a thrown
        // exception.
        assertInstanceOf(NotCapableException.class, run(plain, new GetSecurityConfigAction()));

        final User carolUser = new User("carol", set(Role.USER));
        // The administrator resets the password without giving the current one; the count is the
        // number of users changed, here one.
        assertEquals(1, ((ChangePasswordsResult) run(admin, new ChangePasswordsAction(set(carolUser), "pw3"))).getCount());
        assertTrue(login("carol", "pw3").isAuthenticated());
        final AlterRolesResult granted = run(admin, new AlterRolesAction(carolUser, set(Role.SERVER_ADMIN)));
        assertTrue(granted.getUser().hasRole(Role.SERVER_ADMIN));
        // The three-argument form takes an empty set to add and SERVER_ADMIN to remove, so the
        // role granted just above is taken away again.
        final AlterRolesResult revoked = run(admin, new AlterRolesAction(carolUser, set(), set(Role.SERVER_ADMIN)));
        assertFalse(revoked.getUser().hasRole(Role.SERVER_ADMIN));

        assertEquals(1, ((DeleteUsersResult) run(admin, new DeleteUsersAction(set(carolUser)))).getCount());
        assertFalse(((UserExistsResult) run(admin, new UserExistsAction("carol"))).isExists());
    }

    @Test
    void lockoutAfterFailedLogins() throws Exception {
        run(admin, new CreateUserAction("dave", "pw"));
        AuthenticationResult last = null;
        // The loop stops at the first locked result or after ten attempts; it always runs at least
        // once, so last is never null at the assertion.
        for (int i = 0; i < 10 && (last == null || !last.isLocked()); i++) {
            last = login("dave", "bad");
        }
        assertTrue(last.isLocked());
        // Once the account is locked, even the right password does not authenticate.
        assertFalse(login("dave", "pw").isAuthenticated());
    }

    @Test
    void securityConfigAndApiTokens() throws Exception {
        final GetSecurityConfigResult config = run(admin, new GetSecurityConfigAction());
        assertTrue(config.config.securityEnabled);
        // the configuration is not changed while there is no domain
        assertInstanceOf(ServerSideException.class, run(admin, new SetSecurityConfigAction(config.config, 0)));
        // The same configuration is accepted when the second argument is 1, and the result then
        // carries permissions.
        assertNotNull(((SetSecurityConfigResult) run(admin, new SetSecurityConfigAction(config.config, 1))).permissions);

        final CreateSecurityTokenResult created = run(admin,
                new CreateSecurityTokenAction(new User("admin", set(Role.SERVER_ADMIN)), "build"));
        // The token record is created for the administrator under the label "build" and must then
        // appear in the token list.
        final SecurityToken token = created.record.token;
        assertTrue(((GetSecurityTokensResult) run(admin, new GetSecurityTokensAction())).records.stream()
                .anyMatch(r -> r.token.equals(token)));
        // The introspection endpoint is queried over plain HTTP; after deletion it reports the
        // same token as inactive.
        assertTrue(introspect(token).contains("\"active\":true"));
        run(admin, new DeleteSecurityTokenAction(token));
        assertTrue(introspect(token).contains("\"active\":false"));
    }

    private static String introspect(final SecurityToken token) throws Exception {
        return RunningServer.send(HttpRequest.newBuilder().GET(), "auth/introspection?token=" + token.token).body();
    }

    @Test
    void domainRolesPermissionsAndProfile() throws Exception {
        final DomainDetails domain = createDomain("Roles");
        final DomainId id = new DomainId(domain.id);
        // domain roles apply with domain-level security on
        run(admin, new SetSecurityConfigAction(new SecurityConfigDetails(true, true), 1));
        // The finally block switches domain-level security off again even when an assertion fails,
        // since all tests share one server.
        try {
            domainRoles(id);
        } finally {
            run(admin, new SetSecurityConfigAction(new SecurityConfigDetails(true, false), 1));
        }

        // Sets the new domain as the administrator's profile domain with auto-update on, then
        // reads the profile back.
        run(admin, new AlterUserProfileAction("admin", id, true));
        final GetUserProfileResult profile = run(admin, new GetUserProfileAction("admin"));
        assertEquals("Roles", profile.userProfile.domain.name);
        assertTrue(profile.userProfile.autoUpdate);
        run(admin, new ChangeDefaultDomainAction("admin", id));
        assertEquals(domain.id.longValue(), ((GetDefaultDomainResult) run(admin, new GetDefaultDomainAction("admin"))).defaultDomain.id);
    }

    private static void domainRoles(final DomainId id) throws Exception {
        run(admin, new CreateUserAction("frank", "pw"));
        final User frank = new User("frank", set(Role.USER));
        // frank is given DOMAIN_ADMIN in this domain only, and the domain user list must show that
        // role for him.
        run(admin, new AlterDomainUserRolesAction(id, set(frank), set(Role.DOMAIN_ADMIN)));
        final GetDomainUsersResult users = run(admin, new GetDomainUsersAction(id));
        assertTrue(users.userRoles.stream().anyMatch(u -> u.user.getName().equals("frank") && u.roles.contains(Role.DOMAIN_ADMIN)));

        final GetPermissionsAction mine = new GetPermissionsAction();
        // The domain is set as a field after construction rather than passed to a constructor.
        mine.domainId = id;
        assertTrue(((GetPermissionsResult) run(admin, mine)).usersPermissions.contains(Permission.DOMAIN_VIEW));
        assertTrue(((GetDomainPermissionsResult) run(admin, new GetDomainPermissionsAction(id))).permissions.contains(Permission.DOMAIN_VIEW));
        assertEquals(id, ((GetPermissionsForOtherDomainResult) run(admin, new GetPermissionsForOtherDomainAction(id))).domainId);
    }

    @Test
    void domainsAndEnvironments() throws Exception {
        final DomainDetails domain = createDomain("Alpha");
        // A second domain with the same name and a domain with an empty name are both refused
        // through isSuccess, not by an exception.
        assertFalse(((CreateDomainResult) run(admin, new CreateDomainAction("Alpha"))).isSuccess());
        assertFalse(((CreateDomainResult) run(admin, new CreateDomainAction(""))).isSuccess());

        // The returned domain object is edited and sent back: the name with a trailing dot is
        // refused and the plain name is accepted.
        domain.name = "Beta.";
        assertFalse(((AlterDomainResult) run(admin, new AlterDomainAction(domain))).isDomainAltered());
        domain.name = "Beta";
        assertTrue(((AlterDomainResult) run(admin, new AlterDomainAction(domain))).isDomainAltered());
        final GetDomainsAndEnvironmentsResult all = run(admin, new GetDomainsAndEnvironmentsAction(Permission.DOMAIN_VIEW));
        assertTrue(all.getDomains().stream().anyMatch(d -> d.name.equals("Beta")));
        assertTrue(((GetDomainReferencesResult) run(admin, new GetDomainReferencesAction())).domains.stream()
                .anyMatch(d -> d.name.equals("Beta")));
        final DomainId id = new DomainId(domain.id);
        assertTrue(((GetEnvironmentsResult) run(admin, new GetEnvironmentsAction(id))).environments.isEmpty());
        // an environment already gone counts as deleted
        assertEquals(DeletionStatus.COMPLETE,
                ((DeleteEnvironmentResult) run(admin, new DeleteEnvironmentAction(new EnvironmentId(id, "gone"), false))).deletionStatus);

        // The count comes from the listing taken before the delete and is sent along with the
        // delete request.
        final int count = all.getDomains().size();
        assertTrue(((DeleteDomainResult) run(admin, new DeleteDomainAction(domain, true, count))).isDomainDeleted());
        assertFalse(((GetDomainReferencesResult) run(admin, new GetDomainReferencesAction())).domains.stream()
                .anyMatch(d -> d.name.equals("Beta")));
    }

    @Test
    void databaseDescriptors() throws Exception {
        // A null id makes this a new descriptor. Port 1 on the loopback address has nothing
        // listening, so the connection test below is expected to fail with a message.
        final AlterDatabaseDescriptorResult saved = run(admin, new AlterDatabaseDescriptorAction(new WireResultsDatabaseDescriptor(
                null, "Results", DatabaseDescriptorType.CUSTOM, DatabaseDriver.MYSQL, "jdbc:mysql://127.0.0.1:1/none", "results", true, "results")));
        assertTrue(saved.isSuccess(), String.valueOf(saved.getErrorMessages()));
        final WireResultsDatabaseDescriptor descriptor = saved.getDescriptor();
        assertTrue(((GetDatabaseDescriptorsResult) run(admin, new GetDatabaseDescriptorsAction())).getResultsDatabaseDescriptors()
                .stream().anyMatch(d -> d.getName().equals("Results")));
        final TestDatabaseDescriptorResult failed = run(admin, new TestDatabaseDescriptorAction(descriptor));
        assertFalse(failed.isSuccess());
        assertNotNull(failed.getErrorMessage());

        startResultsDatabase();
        // The saved id is reused, so this updates the same descriptor to point at the sample
        // database on port 3307.
        final WireResultsDatabaseDescriptor real = new WireResultsDatabaseDescriptor(descriptor.getId(), "Results",
                DatabaseDescriptorType.CUSTOM, DatabaseDriver.MYSQL, "jdbc:mysql://127.0.0.1:3307/results", "results", true, "results");
        assertTrue(((AlterDatabaseDescriptorResult) run(admin, new AlterDatabaseDescriptorAction(real))).isSuccess());
        final TestDatabaseDescriptorResult works = run(admin, new TestDatabaseDescriptorAction(real));
        assertTrue(works.isSuccess(), works.getErrorMessage());
        // with the password unchanged, the stored one is tried on the stored URL only
        final WireResultsDatabaseDescriptor kept = new WireResultsDatabaseDescriptor(descriptor.getId(), "Results",
                DatabaseDescriptorType.CUSTOM, DatabaseDriver.MYSQL, "jdbc:mysql://127.0.0.1:3307/results", "results", false, null);
        assertTrue(((TestDatabaseDescriptorResult) run(admin, new TestDatabaseDescriptorAction(kept))).isSuccess());
        final WireResultsDatabaseDescriptor moved = new WireResultsDatabaseDescriptor(descriptor.getId(), "Results",
                DatabaseDescriptorType.CUSTOM, DatabaseDriver.MYSQL, "jdbc:mysql://localhost:3307/results", "results", false, null);
        assertFalse(((TestDatabaseDescriptorResult) run(admin, new TestDatabaseDescriptorAction(moved))).isSuccess());

        assertTrue(((DeleteDatabaseDescriptorResult) run(admin, new DeleteDatabaseDescriptorAction(real))).isDeleted());
    }

    /** The sample results database of the results tests (MariaDB on 127.0.0.1:3307), started if it is not up. */
    static void startResultsDatabase() throws Exception {
        // If a connection succeeds, try-with-resources closes the probe socket and nothing is
        // started.
        try (Socket probe = new Socket("127.0.0.1", 3307)) {
            return;
        } catch (java.io.IOException notUp) {
            // The start script's output appears in the test output, and a non-zero exit code fails
            // the calling test.
            final Process start = new ProcessBuilder("bash", "src/test/resources/results-db/start.sh").inheritIO().start();
            assertEquals(0, start.waitFor());
        }
    }

    @Test
    void auditActivityAndDiagnosticLogs() throws Exception {
        login("admin", "admin");
        // the client puts a (possibly empty) selection for every filter field
        final GetAuditLogSummaryAction summaryAction = new GetAuditLogSummaryAction(0L);
        final GetAuditLogAction auditAction = new GetAuditLogAction(0L, 0, 50);
        for (final WireAuditLogField field : WireAuditLogField.values()) {
            summaryAction.putSelectedFilterValues(field, new ArrayList<>());
            auditAction.putSelectedFilterValues(field, new ArrayList<>());
        }
        // The audit log must already hold entries when the test starts reading it.
        assertTrue(((GetAuditLogSummaryResult) run(admin, summaryAction)).getLogEntryCount() > 0);
        assertFalse(((GetAuditLogResult) run(admin, auditAction)).getLog().isEmpty());
        run(admin, new ClearAuditLogAction());
        // Up to one entry may remain after clearing, rather than none.
        assertTrue(((GetAuditLogSummaryResult) run(admin, summaryAction)).getLogEntryCount() <= 1);

        final GetActivityLogAction activity = new GetActivityLogAction(0L, 0, 50);
        for (final WireActivityLogField field : WireActivityLogField.values()) {
            activity.putSelectedFilterValues(field, new ArrayList<>());
        }
        assertNotNull(((GetActivityLogResult) run(admin, activity)).getLog());
        run(admin, new SetActivityLogExpiryAction(7));
        // The expiry set just before, 7 days, must be read back unchanged.
        assertEquals(7, ((GetActivityLogExpiryResult) run(admin, new GetActivityLogExpiryAction())).getDaysToKeep());
        final GetDiagnosticLogAction diagnostic = new GetDiagnosticLogAction(0L, 0, 50);
        for (final WireDiagnosticLogField field : WireDiagnosticLogField.values()) {
            diagnostic.putSelectedFilterValues(field, new ArrayList<>());
        }
        assertNotNull(((GetDiagnosticLogResult) run(admin, diagnostic)).getLog());
    }

    @Test
    void licence() throws Exception {
        assertNotNull(run(admin, new GetLicensedModulesAction()));
        // The test server runs without a licence.
        assertFalse(((GetResult) run(admin, new GetAction())).hasLicence());
        // a key the validator does not accept is refused, and nothing is stored
        assertInstanceOf(SetException.class, run(admin, new SetAction("not-a-licence-key")));
        // After the refused key, the server still reports no licence.
        assertFalse(((GetResult) run(admin, new GetAction())).hasLicence());
    }
}
