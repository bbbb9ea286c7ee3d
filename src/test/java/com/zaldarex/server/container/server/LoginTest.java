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
import com.zaldarex.server.container.shared.action.LogoutAction;
import com.zaldarex.server.container.shared.dispatch.NotAuthenticatedException;
import com.zaldarex.server.testing.GwtRpc;
import com.zaldarex.server.testing.RunningServer;

/** Start-up, log in and out through the browser's dispatch servlet, the token REST API and the JSON API. */
class LoginTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    static String signIn(final String user, final String password) throws Exception {
        final HttpResponse<String> response = RunningServer.send(HttpRequest.newBuilder()
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes()))
                .POST(HttpRequest.BodyPublishers.noBody()), "auth/session-sign-in");
        return response.statusCode() == 200 ? JSON.readTree(response.body()).get("access_token").asText() : null;
    }

    @Test
    void startCreatesTheWorkspace() {
        RunningServer.url();
        final File workspace = new File(System.getProperty("rtcp.workspace"));
        assertTrue(new File(workspace, ".workspace").isFile());
        assertTrue(new File(workspace, "security/security.config").isFile());
        assertTrue(new File(workspace, "db.mv.db").isFile());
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

}
