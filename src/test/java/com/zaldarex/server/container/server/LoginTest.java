/*
 * Checks start-up and three sign-in routes of the server reached through RunningServer: the
 * dispatch servlet driven by GwtRpc with action objects, the token endpoints, and the JSON API.
 * signIn is package-private and is also used by other tests; it turns Basic credentials into a
 * session token. Later calls carry tokens from either route, either as an action's token or in an
 * Authorization header. A token is refused after logout, and an unknown token is refused outright.
 */
package com.zaldarex.server.container.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zaldarex.server.container.shared.action.AuthenticationAction;
import com.zaldarex.server.container.shared.action.AuthenticationResult;
import com.zaldarex.server.container.shared.action.CheckServerSettingsAction;
import com.zaldarex.server.container.shared.action.CheckServerSettingsResult;
import com.zaldarex.server.container.shared.action.CreateUserAction;
import com.zaldarex.server.container.shared.action.LogoutAction;
import com.zaldarex.server.container.shared.dispatch.NotAuthenticatedException;
import com.zaldarex.server.testing.GwtRpc;
import com.zaldarex.server.testing.RunningServer;

/** Start-up, log in and out through the browser's dispatch servlet, the token REST API and the JSON API. */
class LoginTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Returns null on any status other than 200, which lets a caller assert that a sign-in was
     * refused.
     */
    static String signIn(final String user, final String password) throws Exception {
        final HttpResponse<String> response = RunningServer.send(HttpRequest.newBuilder()
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes()))
                .POST(HttpRequest.BodyPublishers.noBody()), "auth/session-sign-in");
        return response.statusCode() == 200 ? JSON.readTree(response.body()).get("access_token").asText() : null;
    }

    @Test
    void startCreatesTheWorkspace() {
        // The result is ignored; the call only has to come before the file checks. The workspace
        // location is read from a system property.
        RunningServer.url();
        final File workspace = new File(System.getProperty("rtcp.workspace"));
        assertTrue(new File(workspace, ".workspace").isFile());
        assertTrue(new File(workspace, "security/security.config").isFile());
        assertTrue(new File(workspace, "db.mv.db").isFile());
    }

    @Test
    void dispatchLoginSettingsAndLogout() throws Exception {
        // One GwtRpc is reused for every call. A returned value arrives in result, and a thrown
        // one in exception.
        final GwtRpc rpc = new GwtRpc("container");
        final AuthenticationResult wrong = (AuthenticationResult) rpc.execute(new AuthenticationAction("admin", "nope")).result;
        assertFalse(wrong.isAuthenticated());

        final AuthenticationResult login = (AuthenticationResult) rpc.execute(new AuthenticationAction("admin", "admin")).result;
        assertTrue(login.isAuthenticated());
        assertEquals("admin", login.getUser().getName());

        final CheckServerSettingsAction settings = new CheckServerSettingsAction();
        settings.setToken(login.getToken());
        assertInstanceOf(CheckServerSettingsResult.class, rpc.execute(settings).result);

        // After logout the same token has to fail with NotAuthenticatedException instead of
        // producing a result.
        rpc.execute(new LogoutAction(login.getToken()));
        final CheckServerSettingsAction after = new CheckServerSettingsAction();
        after.setToken(login.getToken());
        assertInstanceOf(NotAuthenticatedException.class, rpc.execute(after).exception);
    }

    @Test
    void tokenSignInAndIntrospection() throws Exception {
        final String token = signIn("admin", "admin");
        assertNotNull(token);
        final JsonNode session = JSON.readTree(RunningServer.send(HttpRequest.newBuilder().GET(),
                "auth/introspection?token=" + token).body());
        assertTrue(session.get("active").asBoolean());
        assertEquals("admin", session.get("username").asText());

        final JsonNode unknown = JSON.readTree(RunningServer.send(HttpRequest.newBuilder().GET(),
                "auth/introspection?token=unknown").body());
        assertFalse(unknown.get("active").asBoolean());

        assertEquals(401, RunningServer.send(HttpRequest.newBuilder()
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:wrong".getBytes()))
                .POST(HttpRequest.BodyPublishers.noBody()), "auth/session-sign-in").statusCode());
    }

    @Test
    void passwordWithAColonSignsInThroughTheTokenApi() throws Exception {
        final GwtRpc rpc = new GwtRpc("container");
        // Sent as Basic credentials, colin:pa:ss has to be split at its first colon into colin and
        // pa:ss for the sign-in to succeed.
        final CreateUserAction create = new CreateUserAction("colin", "pa:ss");
        create.setToken(((AuthenticationResult) rpc.execute(new AuthenticationAction("admin", "admin")).result).getToken());
        rpc.execute(create);
        assertNotNull(signIn("colin", "pa:ss"));
    }

    @Test
    void jsonApiSystemAndCurrentUser() throws Exception {
        final String token = signIn("admin", "admin");
        final HttpResponse<String> system = RunningServer.send(HttpRequest.newBuilder()
                .header("Authorization", "X-Jazz-Session " + token).GET(), "api/");
        assertEquals(200, system.statusCode(), system.body());
        final HttpResponse<String> user = RunningServer.send(HttpRequest.newBuilder()
                .header("Authorization", "X-Jazz-Session " + token).GET(), "api/user/");
        assertEquals(200, user.statusCode(), user.body());
        assertTrue(user.body().contains("admin"));
        // An unknown session token gets 401 from the JSON API.
        assertEquals(401, RunningServer.send(HttpRequest.newBuilder()
                .header("Authorization", "X-Jazz-Session unknown").GET(), "api/user/").statusCode());
    }
}
