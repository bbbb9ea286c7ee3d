/*
 * Checks the tools folder end to end against the shared running server. The setup writes a tool
 * archive, its JSON descriptor and two name property files into the folder named by the
 * rtcp.toolsPath system property, then calls init on the ToolsStoreImpl bean so the server picks
 * them up. The RPC tests then list the tools with an admin token, and the HTTP tests fetch
 * archives from rest/tools/. The nested-descriptor test adds a second tool and calls init again,
 * so the folder and the context are shared across tests and only grow.
 */
package com.zaldarex.server.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.shared.action.AuthenticationAction;
import com.zaldarex.server.container.shared.action.AuthenticationResult;
import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.testing.GwtRpc;
import com.zaldarex.server.testing.RunningServer;
import com.zaldarex.server.tools.server.ToolsStoreImpl;
import com.zaldarex.server.tools.shared.action.GetToolsAction;
import com.zaldarex.server.tools.shared.action.GetToolsResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

/**
 * The tools folder: the dispatch action, sent over GWT-RPC as the browser client sends it, lists its tools
 * with localised names, and rest/tools/ downloads a tool with the server address written into its
 * registration files.
 */
class ToolsJobsTest {

    /**
     * Set once in toolsFolder and reused by any test that adds files and needs the store to
     * rescan.
     */
    private static ApplicationContext context;

    /** Puts agent.zip (with a registration file), agent.json and its French names into the tools folder and rescans it. */
    @BeforeAll
    static void toolsFolder() throws Exception {
        // Called only for its effect on the shared server; the returned address is not used here.
        RunningServer.url();
        context = ApplicationContextProvider.getProvider().getApplicationContext();
        // The test server takes its tools folder from -Drtcp.toolsPath, a folder under the build directory.
        File dir = new File(System.getProperty("rtcp.toolsPath"));
        // mkdirs also creates the tools folder itself, so the archive and descriptor writes below
        // need no separate check.
        new File(dir, "nls").mkdirs();
        // Two entries: a registration file whose base-url the download must rewrite, and
        // readme.txt, which the download test expects back byte for byte.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "agent.zip")))) {
            zip.putNextEntry(new ZipEntry("conf/registration.xml"));
            zip.write("<registration>\n  <server base-url=\"http://old:1/RTCP\"/>\n</registration>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("unchanged".getBytes(StandardCharsets.UTF_8));
        }
        // The name is a %agent.name% placeholder, so the listed name must come from the nls
        // properties: "Agent de test" for fr and "Test agent" for the default file.
        Files.writeString(new File(dir, "agent.json").toPath(), "{\"name\":\"%agent.name%\",\"version\":\"1.0\",\"description\":\"An agent\"}");
        Files.writeString(new File(dir, "nls/agent_fr.properties").toPath(), "agent.name=Agent de test");
        Files.writeString(new File(dir, "nls/agent.properties").toPath(), "agent.name=Test agent");
        // Files written after startup are only listed once the store is initialised again.
        context.getBean(ToolsStoreImpl.class).init();
    }

    @Test
    void actionListsToolsWithLocalisedNames() throws Exception {
        GwtRpc rpc = new GwtRpc("container");
        GetToolsAction action = new GetToolsAction();
        // Authenticates as admin over the same RPC channel and puts the returned token on the
        // action.
        action.setToken(((AuthenticationResult) rpc.execute(new AuthenticationAction("admin", "admin")).result).getToken());
        // The browser client sends the name of the locale it runs in.
        java.lang.reflect.Field locale = BaseAction.class.getDeclaredField("locale");
        locale.setAccessible(true);
        locale.set(action, "fr");
        GwtRpc.Outcome outcome = rpc.execute(action);
        // The exception's text is the failure message, so a server-side error shows up in the
        // report.
        assertNull(outcome.exception, String.valueOf(outcome.exception));
        GetToolsResult result = (GetToolsResult) outcome.result;
        // The client builds download links from this base, the same path the download test calls.
        assertTrue(result.getToolsBaseUrl().endsWith("/rest/tools/"), result.getToolsBaseUrl());
        // A tool's id is its archive file name, and its name here must be the French value, not
        // the default or the raw placeholder.
        assertTrue(result.getTools().stream().anyMatch(t -> "agent.zip".equals(t.id.id) && "Agent de test".equals(t.name)
                && "1.0".equals(t.version)));
    }

    @Test
    void aNestedValueInTheToolDescriptionLeavesItsNameAndVersion() throws Exception {
        File dir = new File(System.getProperty("rtcp.toolsPath"));
        // An empty archive is enough, since only the descriptor's fields are checked.
        new ZipOutputStream(new FileOutputStream(new File(dir, "nested.zip"))).close();
        // The inner links object has its own name key ahead of the top-level one; the tool must
        // still get "Nested tool" and "2.0".
        Files.writeString(new File(dir, "nested.json").toPath(), "{\"links\":{\"name\":\"inner\"},\"name\":\"Nested tool\",\"version\":\"2.0\"}");
        context.getBean(ToolsStoreImpl.class).init();
        GwtRpc rpc = new GwtRpc("container");
        GetToolsAction action = new GetToolsAction();
        action.setToken(((AuthenticationResult) rpc.execute(new AuthenticationAction("admin", "admin")).result).getToken());
        // No locale is set, and the descriptor has no placeholder, so the names come straight from
        // the JSON.
        GetToolsResult result = (GetToolsResult) rpc.execute(action).result;
        assertTrue(result.getTools().stream().anyMatch(t -> "nested.zip".equals(t.id.id) && "Nested tool".equals(t.name)
                && "2.0".equals(t.version)));
    }

    @Test
    void downloadRewritesServerAddressInRegistrationFiles() throws Exception {
        // The X-Forwarded-Proto header is https while the request itself goes to
        // RunningServer.url(), and the expected base-url below uses https.
        HttpResponse<byte[]> download = java.net.http.HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                java.net.URI.create(RunningServer.url() + "rest/tools/agent.zip")).header("X-Forwarded-Proto", "https").build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, download.statusCode());
        String host = java.net.URI.create(RunningServer.url()).getAuthority();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(download.body()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                String text = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                if (entry.getName().endsWith("registration.xml")) {
                    assertTrue(text.contains("<server base-url=\"https://" + host + "/"), text);
                } else {
                    // Every other entry, here only readme.txt, must be unchanged.
                    assertEquals("unchanged", text);
                }
            }
        }
    }

    @Test
    void unknownToolIsNotFound() throws Exception {
        // No none.zip was ever written to the folder, so the endpoint must answer 404.
        assertEquals(404, RunningServer.send(HttpRequest.newBuilder().GET(), "rest/tools/none.zip").statusCode());
    }
}
