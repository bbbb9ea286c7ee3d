/*
 * Creates a domain named Library on the shared running server, makes the admin user a USER in it
 * and switches domain security on for this class. The library is then used over its REST path and
 * through dispatch actions. The library helper sends each request with admin's session token and
 * posts a zip when given a body. run executes actions through a SimpleDispatch built from the
 * handler list in the Spring context. The tests that publish delete their artifacts through that
 * dispatch.
 */
package com.zaldarex.server.library;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.server.context.ThreadContextService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.role.RoleService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.library.shared.Artifact;
import com.zaldarex.server.library.shared.action.DeleteArtifactAction;
import com.zaldarex.server.library.shared.action.GetAllArtifactsAction;
import com.zaldarex.server.library.shared.action.UpdateArtifactAction;
import com.zaldarex.server.testing.RunningServer;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.customware.gwt.dispatch.server.ActionHandler;
import net.customware.gwt.dispatch.server.DefaultActionHandlerRegistry;
import net.customware.gwt.dispatch.server.Dispatch;
import net.customware.gwt.dispatch.server.SimpleDispatch;
import net.customware.gwt.dispatch.shared.Result;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

/**
 * Publishing, querying and downloading artifacts over REST (as the test tool does, signed in with a
 * session token, which the REST filter honours with domain security on) and the library screen's
 * dispatch actions, run by the handlers of the "library.handlers" list.
 */
public class LibraryJobsTest {

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    /**
     * Shared by every test and set once in createDomain.
     */
    private static Dispatch dispatch;
    private static DomainId domainId;
    private static AuthenticationResponse admin;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void createDomain() {
        // The return value is ignored; the call is made before the Spring context is taken from
        // the provider.
        RunningServer.url();
        final ApplicationContext context = ApplicationContextProvider.getProvider().getApplicationContext();
        final DefaultActionHandlerRegistry registry = new DefaultActionHandlerRegistry();
        // Every handler in the library.handlers list is registered, so run can dispatch the
        // library screen's actions without the servlet.
        for (final ActionHandler<?, ?> handler : (List<ActionHandler<?, ?>>) context.getBean("library.handlers")) {
            registry.addHandler(handler);
        }
        dispatch = new SimpleDispatch(registry);
        final DomainService domainService = context.getBean("domainService", DomainService.class);
        final Domain domain = new Domain();
        domain.setName("Library");
        // addDomain must succeed, so no domain named Library can exist yet on this server.
        assertTrue(domainService.addDomain(domain).isSuccess());
        domainId = domainService.getDomainId(domainService.getDomain("Library"));
        admin = context.getBean("authenticationService", AuthenticationService.class).authenticate("admin", "admin");
        // Admin gets the USER role in the new domain, and domain security is switched on only
        // after that.
        context.getBean("roleService", RoleService.class).addRole(domainId, admin.getUser(), Role.USER);
        security().setDomainSecurityEnabled(true);
    }

    @AfterAll
    static void restoreSecurity() {
        // Switched back off so that later tests on the same server run without domain security.
        security().setDomainSecurityEnabled(false);
    }

    private static SecurityEnablementService security() {
        return ApplicationContextProvider.getProvider().getApplicationContext()
                .getBean("securityEnablementService", SecurityEnablementService.class);
    }

    public static byte[] artifactPack() throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // artifacts.xml describes one recording named Orders whose contentFile names the
            // second entry, orders.rec. It also carries a short description, a description and the
            // label orders, which the tests look for.
            zip.putNextEntry(new ZipEntry("artifacts.xml"));
            zip.write(("<artifacts version=\"1.0\"><artifact type=\"recording\" name=\"Orders\" contentFile=\"orders.rec\""
                    + " createdTimestamp=\"1704067200000\" createdUser=\"admin\" sourceEnvironment=\"dev\">"
                    + "<documentation><shortDescription value=\"Order traffic\"/><description value=\"Recorded orders\"/></documentation>"
                    + "<labels><label value=\"orders\"/></labels></artifact></artifacts>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("orders.rec"));
            zip.write("recorded".getBytes(StandardCharsets.UTF_8));
        }
        // The try block closes the zip before the bytes are taken, so the archive's central
        // directory is included.
        return bytes.toByteArray();
    }

    private static HttpResponse<byte[]> library(final String path, final HttpRequest.BodyPublisher body) throws Exception {
        // The domain name Library is part of every path, and the session token authorises the
        // request.
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(RunningServer.url() + "rest/library/Library/" + path))
                .header("Authorization", "X-Jazz-Session " + admin.getToken().stringValue());
        // With a body, the request becomes a POST of a zip archive; without one, it stays a GET.
        if (body != null) {
            request.header("Content-Type", "application/x-zip").POST(body);
        }
        // Bodies are kept as bytes because a download returns the archive itself.
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** Runs the action as the signed-in administrator, the way the dispatch servlet runs the screen's actions. */
    private static <R extends Result> R run(final BaseAction<R> action) throws Exception {
        action.setCurrentUser(admin.getUser());
        // The action and the thread context both carry the admin. The context is cleared
        // afterwards so it does not stay on this thread for the next call.
        ThreadContextService.setCurrentUserContext(admin.getUser(), admin.getToken());
        try {
            return dispatch.execute(action);
        } finally {
            ThreadContextService.clearCurrentUserContext();
        }
    }

    private static String text(final HttpResponse<byte[]> response) {
        assertEquals(200, response.statusCode());
        return new String(response.body(), StandardCharsets.UTF_8);
    }

    @Test
    void publishQueryDownloadAndManageAnArtifact() throws Exception {
        final byte[] pack = artifactPack();
        // 201 shows the archive was accepted as a new artifact.
        assertEquals(201, library("", HttpRequest.BodyPublishers.ofByteArray(pack)).statusCode());

        assertTrue(text(library("?type=recording&matchRequired=any&labels=orders", null)).contains("Orders"));
        assertTrue(text(library("labels", null)).contains("orders"));

        final GetAllArtifactsAction getAll = new GetAllArtifactsAction(domainId);
        // The published artifact is expected to be the only one in the domain, so it is the first
        // one returned.
        final Artifact artifact = run(getAll).getArtifacts().get(0);
        assertEquals("Order traffic", artifact.getShortDescription());
        // Downloading by id gives back exactly the bytes that were published.
        assertArrayEquals(pack, library(String.valueOf(artifact.getId()), null).body());

        artifact.setLabels("orders,smoke");
        final UpdateArtifactAction update = new UpdateArtifactAction(artifact);
        // The domain id is set on the field because the constructor takes only the artifact.
        update.domainId = domainId;
        run(update);
        assertTrue(text(library("labels", null)).contains("smoke"));

        final DeleteArtifactAction delete = new DeleteArtifactAction(artifact);
        delete.domainId = domainId;
        run(delete);
        // After the delete, the domain holds no artifacts.
        assertTrue(run(getAll).getArtifacts().isEmpty());
    }

    @Test
    void searchingDescriptionsIgnoresTheirCase() throws Exception {
        assertEquals(201, library("", HttpRequest.BodyPublishers.ofByteArray(artifactPack())).statusCode());
        try {
            // The search term recorded is in lower case while the description reads Recorded
            // orders, and Orders is still found.
            assertTrue(text(library("?type=recording&matchRequired=any&searchFields=descriptions&searchTerm=recorded", null)).contains("Orders"));
        } finally {
            // Every artifact in the domain is deleted, whether or not the search assertion passed.
            for (final Artifact artifact : run(new GetAllArtifactsAction(domainId)).getArtifacts()) {
                final DeleteArtifactAction delete = new DeleteArtifactAction(artifact);
                delete.domainId = domainId;
                run(delete);
            }
        }
    }

    @Test
    void publishingDataThatIsNotAnArchiveIsRejectedAsAnInvalidArchive() throws Exception {
        // A body that is not a zip archive is answered with 422.
        assertEquals(422, library("", HttpRequest.BodyPublishers.ofString("not an archive")).statusCode());
    }

    @Test
    void aQueryThatMatchesNothingListsNoArtifacts() throws Exception {
        final String xml = text(library("?type=recording&matchRequired=all&searchFields=name&searchTerm=nothing-like-this", null));
        assertTrue(xml.contains("<artifacts"));
        // The list element is still returned; the trailing space stops <artifact from matching
        // <artifacts.
        assertFalse(xml.contains("<artifact "));
    }
}
