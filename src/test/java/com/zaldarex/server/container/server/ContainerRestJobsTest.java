/*
 * Exercises the container's REST endpoints end to end through RunningServer, sending raw HTTP
 * requests and checking status codes and bodies. The helpers layer on each other: send builds a
 * request with an optional body and Content-Type, and json wraps send to demand a 200 and parse
 * the reply. Each test creates domains under names no other test in the class uses, but several of
 * them read the one activity log that all of them write to. Agent-facing endpoints are driven with
 * XMI-serialised EMF commands and protobuf log events rather than JSON.
 */
package com.zaldarex.server.container.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.greenhat.logging.net.protobuf.LogEventMessages;
import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.util.EMFSerialisationHelper;
import com.zaldarex.server.testing.RunningServer;
import com.zaldarex.vie.comms.logger.Logger.LogEvent;
import com.zaldarex.vie.comms.deployment1.DeploymentFactory;
import com.zaldarex.vie.comms.deployment1.ProjectDetails;
import com.zaldarex.vie.comms1.domain.CreateDomainCommand;
import com.zaldarex.vie.comms1.domain.DomainFactory;

/** The container's REST jobs: domains and environments, the agents' XMI and log API, feeds, exports, discovery. */
class ContainerRestJobsTest {

    /**
     * One mapper serves every test here and is used only to parse response bodies.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Builds a request of any method: a null body becomes an empty body, and a null type sends no
     * Content-Type header at all. The path is passed on unchanged, so callers percent-encode it
     * themselves, as derivedPath does for spaces.
     */
    private static HttpResponse<String> send(final String method, final String path, final String type, final byte[] body)
            throws Exception {
        final HttpRequest.Builder request = HttpRequest.newBuilder()
                .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(body));
        if (type != null) {
            request.header("Content-Type", type);
        }
        return RunningServer.send(request, path);
    }

    /**
     * The body is sent as its default-charset bytes. Any status other than 200 fails the test with
     * the method, path and reply in the message. An empty 200 body yields null rather than a parse
     * error, so callers that ignore the result still get the status check.
     */
    private static JsonNode json(final String method, final String path, final String body) throws Exception {
        final HttpResponse<String> response = send(method, path, "application/json", body == null ? null : body.getBytes());
        assertEquals(200, response.statusCode(), method + " " + path + ": " + response.body());
        return response.body().isEmpty() ? null : JSON.readTree(response.body());
    }

    @Test
    void domainsRest() throws Exception {
        // The id from the create reply addresses the domain in every later GET, PUT and DELETE of
        // this test.
        final String id = json("POST", "rest/domains/", "{\"name\":\"Gamma\",\"description\":\"first\"}").get("id").asText();
        // the list holds the domains the caller may view; without domain security an anonymous caller sees none
        assertTrue(json("GET", "rest/domains/", null).has("domains"));
        assertEquals("first", json("GET", "rest/domains/" + id, null).get("description").asText());
        // The PUT replaces the description, which the read-back below shows changed from first to
        // second.
        json("PUT", "rest/domains/" + id, "{\"name\":\"Gamma\",\"description\":\"second\"}");
        assertEquals("second", json("GET", "rest/domains/" + id, null).get("description").asText());
        // a second domain of the same name is refused
        assertTrue(send("POST", "rest/domains/", "application/json", "{\"name\":\"Gamma\"}".getBytes()).statusCode() >= 400);

        // A filter that matches no environment gives an empty list with 200, whereas addressing
        // the same missing environment by path gives 404 for both GET and DELETE.
        assertEquals("{\"environments\":[]}", json("GET", "rest/environments/?domain=Gamma&env=none", null).toString());
        assertEquals(404, send("GET", "rest/environments/Gamma/none/", null, null).statusCode());
        assertEquals(404, send("DELETE", "rest/environments/Gamma/none/", null, null).statusCode());

        json("DELETE", "rest/domains/" + id, null);
        // a domain that is not there is a failed precondition (412)
        assertEquals(412, send("GET", "rest/domains/" + id, null, null).statusCode());
    }

    /** A rename to a free name is saved; to a taken, empty or invalid name it is refused as a create is, and nothing changes. */
    @Test
    void domainRenameChecksTheNewName() throws Exception {
        // Taken is created first so that it exists as a conflicting name for the rename checks.
        json("POST", "rest/domains/", "{\"name\":\"Taken\"}");
        final String id = json("POST", "rest/domains/", "{\"name\":\"Rename\"}").get("id").asText();
        // The status of a refused duplicate create is recorded instead of hard-coded, and each
        // refused rename below must return exactly the same status.
        final int refused = send("POST", "rest/domains/", "application/json", "{\"name\":\"Taken\"}".getBytes()).statusCode();
        // Three refused names are tried: one already in use, one that is only a space, and one
        // ending in a dot. After each attempt the name read back must still be Rename.
        for (final String name : new String[] {"Taken", " ", "Bad."}) {
            final byte[] body = ("{\"name\":\"" + name + "\"}").getBytes();
            assertEquals(refused, send("PUT", "rest/domains/" + id, "application/json", body).statusCode(), name);
            assertEquals("Rename", json("GET", "rest/domains/" + id, null).get("name").asText());
        }
        json("PUT", "rest/domains/" + id, "{\"name\":\"Renamed\"}");
        assertEquals("Renamed", json("GET", "rest/domains/" + id, null).get("name").asText());
    }

    /** The link returned for a new domain leads to that domain. */
    @Test
    void createdDomainLinkLeadsToTheDomain() throws Exception {
        // The href is appended directly to rest/domains/, so it has to be a path relative to that
        // collection and not an absolute URL.
        final String href = json("POST", "rest/domains/", "{\"name\":\"Linked\"}").get("href").asText();
        assertEquals("Linked", json("GET", "rest/domains/" + href, null).get("name").asText());
    }

    /**
     * Works like send, but adds an X-User header naming the caller and always declares JSON. The
     * lock checks below depend on two different callers, admin and bob.
     */
    private static HttpResponse<String> asUser(final String user, final String method, final String path, final String body)
            throws Exception {
        return RunningServer.send(HttpRequest.newBuilder().header("X-User", user).header("Content-Type", "application/json")
                .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body)), path);
    }

    /** Deleting an environment that is locked by another user or has derived environments, with and without force. */
    @Test
    void environmentsInUseAndForce() throws Exception {
        json("POST", "rest/domains/", "{\"name\":\"Envs\"}");
        // an observation rule of the proxies creates its environment on demand
        assertEquals(200, send("POST", "rest/proxy/rules/", "application/xml", ("<rules><observationRule><domainName>Envs</domainName>"
                + "<environmentName>base</environmentName><interceptType>http</interceptType><level>2</level></observationRule></rules>")
                .getBytes()).statusCode());
        // Posting only the name of a base lets the server choose the new environment's name, which
        // is read from the reply. The replace below shows that the name may hold spaces.
        final String derived = JSON.readTree(asUser("admin", "POST", "rest/environments/Envs/", "{\"baseEnvironment\":{\"name\":\"base\"}}")
                .body()).get("name").asText();

        // the base of another environment cannot be deleted, not even by force
        assertEquals(424, asUser("admin", "DELETE", "rest/environments/Envs/base/?force=all", null).statusCode());
        // Spaces in the chosen name are encoded by hand because a raw space is not allowed in a
        // URI.
        final String derivedPath = "rest/environments/Envs/" + derived.replace(" ", "%20") + "/";
        // bob locks the derived environment for 60000 ms, so admin's delete meets a lock held by
        // another user.
        assertEquals(200, asUser("bob", "POST", derivedPath + "lock/", "{\"reason\":\"testing\",\"expectedLockDuration\":60000}").statusCode());
        // The lock's GET names its holder, which shows that bob's lock was taken.
        assertTrue(asUser("admin", "GET", derivedPath + "lock/", null).body().contains("bob"));
        // locked by another user: refused with the assessment, then deleted by force
        final HttpResponse<String> refused = asUser("admin", "DELETE", derivedPath, null);
        assertEquals(424, refused.statusCode());
        assertTrue(refused.body().toLowerCase().contains("lock"), refused.body());
        assertTrue(asUser("admin", "DELETE", derivedPath + "?force=all", null).statusCode() < 300);
        // The order matters: base was refused with 424 while the derived environment existed, and
        // it can only be deleted once the derived one is gone.
        assertTrue(asUser("admin", "DELETE", "rest/environments/Envs/base/?force=all", null).statusCode() < 300);
    }

    /** An environment without tag overrides is updated with the body its GET returns, which has no tags. */
    @Test
    void environmentUpdateWithoutTags() throws Exception {
        json("POST", "rest/domains/", "{\"name\":\"Tags\"}");
        assertEquals(200, send("POST", "rest/proxy/rules/", "application/xml", ("<rules><observationRule><domainName>Tags</domainName>"
                + "<environmentName>base</environmentName><interceptType>http</interceptType><level>2</level></observationRule></rules>")
                .getBytes()).statusCode());
        // The GET reply is reserialised with toString and sent back unchanged as the PUT body.
        final String body = json("GET", "rest/environments/Tags/base/", null).toString();
        assertEquals("base", json("PUT", "rest/environments/Tags/base/", body).get("name").asText());
    }

    @Test
    void agentsXmiApiAndLogs() throws Exception {
        // The command is an EMF object serialised to XML and posted to the agents' endpoint.
        // Success shows in the reply as a success attribute set to true.
        final CreateDomainCommand command = DomainFactory.eINSTANCE.createCreateDomainCommand();
        command.setDomain(DomainFactory.eINSTANCE.createDomain());
        command.getDomain().setName("Delta");
        final String created = send("POST", "rest/Domain/create", "application/xml",
                new EMFSerialisationHelper().getXML(command).getBytes()).body();
        assertTrue(created.contains("success=\"true\""), created);
        assertTrue(send("GET", "rest/Domain/", null, null).body().contains("DomainList"));
        assertTrue(send("GET", "rest/Domain/Delta", null, null).body().contains("EnvironmentContainer"));

        // A WARN event from an AGENT source is posted as protobuf bytes. Three arbitrary bytes
        // posted the same way must get 400.
        final LogEvent event = LogEvent.newBuilder().setCreated(System.currentTimeMillis()).setLevel(LogEvent.Level.WARN)
                .setSourceType(LogEvent.SourceType.AGENT).setSourceHost("host1").setSourceId("agent1")
                .setMessage("agent started").build();
        assertEquals(200, send("POST", "rest/log/", "application/x-protobuf", event.toByteArray()).statusCode());
        assertEquals(400, send("POST", "rest/log/", "application/x-protobuf", new byte[] {1, 2, 3}).statusCode());
        // The same message then has to appear both in the log feed and in the CSV activity export.
        // The export's Content-Type is checked only by prefix, so a charset suffix is allowed.
        assertTrue(send("GET", "rest/logfeed", null, null).body().contains("agent started"));
        final HttpResponse<String> csv = send("GET", "exportActivityLog", null, null);
        assertTrue(csv.headers().firstValue("Content-Type").orElse("").startsWith("text/csv"));
        assertTrue(csv.body().contains("agent started"));

        // The logging endpoint takes a length-prefixed LogEventSet, which writeDelimitedTo writes
        // into a buffer. Its message must then show up in the diagnostic export.
        final ByteArrayOutputStream set = new ByteArrayOutputStream();
        LogEventMessages.LogEventSet.newBuilder().setSentTimestamp(System.currentTimeMillis()).setSourceId("remote1")
                .addEvents(LogEventMessages.LogEventMessage.newBuilder().setLoggerName("remote.logger").setLevel("SEVERE")
                        .setMessage("remote failure").setTimestamp(System.currentTimeMillis()))
                .build().writeDelimitedTo(set);
        assertEquals(200, send("POST", "logging", "application/octet-stream", set.toByteArray()).statusCode());
        assertTrue(send("GET", "exportDiagnosticLog", null, null).body().contains("remote failure"));
    }

    /**
     * Posts a project's results-database details as XML. Only the URL and the query string differ
     * between calls, so a later call with another URL presents the same project with a changed
     * database.
     */
    private static HttpResponse<String> projectDescriptor(final String url, final String query) throws Exception {
        final ProjectDetails details = DeploymentFactory.eINSTANCE.createProjectDetails();
        details.setProjectName("ProjectDb");
        details.setDbDriver(DatabaseDescriptor.Provider.MYSQL.getDriverClass());
        details.setDbUrl(url);
        details.setDbUser("results");
        details.setDbPass("results");
        return send("POST", "rest/databasedescriptors/" + query, "application/xml", new EMFSerialisationHelper().getXML(details).getBytes());
    }

    /** A project's results database as the publishing tool sends it: created and tested, refused when it differs, forced. */
    @Test
    void projectDatabaseDescriptors() throws Exception {
        // The results database is started first because the first call asks for a connection test.
        ContainerDispatchJobsTest.startResultsDatabase();
        assertEquals(200, projectDescriptor("jdbc:mysql://127.0.0.1:3307/results", "?testConnection=true").statusCode());
        // Without forceUpdate, a URL that differs from the one just stored is refused with 409.
        assertEquals(409, projectDescriptor("jdbc:mysql://127.0.0.1:1/none", "").statusCode());
        // With forceUpdate the changed descriptor is taken, and the reply is 202 rather than 200.
        // It must also carry a non-blank body.
        final HttpResponse<String> failed = projectDescriptor("jdbc:mysql://127.0.0.1:1/none", "?testConnection=true&forceUpdate=true");
        assertEquals(202, failed.statusCode());
        assertFalse(failed.body().isBlank());
    }

    /** purgeLog, on the container's task schedule (first run a minute after start, then every 5 s in the tests), drops entries older than the expiry. */
    @Test
    void scheduledPurgeOfTheActivityLog() throws Exception {
        // The event is back-dated 400 days, which is 400 × 24 × 3600 × 1000 = 34,560,000,000 ms.
        // The 400L makes this long arithmetic, because the value is too large for an int.
        final LogEvent old = LogEvent.newBuilder().setCreated(System.currentTimeMillis() - 400L * 24 * 3600 * 1000)
                .setLevel(LogEvent.Level.INFO).setSourceType(LogEvent.SourceType.AGENT).setMessage("long ago").build();
        assertEquals(200, send("POST", "rest/log/", "application/x-protobuf", old.toByteArray()).statusCode());
        // The export is polled once a second for at most 90 s, enough to cover the first run a
        // minute after start. If the entry is still there at the deadline, the assertion below
        // fails.
        final long deadline = System.currentTimeMillis() + 90_000;
        while (send("GET", "exportActivityLog", null, null).body().contains("long ago") && System.currentTimeMillis() < deadline) {
            Thread.sleep(1000);
        }
        assertFalse(send("GET", "exportActivityLog", null, null).body().contains("long ago"));
    }

    @Test
    void discoveryAndSessions() throws Exception {
        assertTrue(send("GET", "discovery/detail", null, null).body().contains("rtcp:version"));
        assertTrue(send("GET", "discovery/discover", null, null).body().contains("mqttBroker"));
        // Once the session of a signed-in token is deleted, introspecting that token has to report
        // it inactive.
        final String token = LoginTest.signIn("admin", "admin");
        final HttpRequest.Builder delete = HttpRequest.newBuilder().header("Authorization", "X-Jazz-Session " + token).DELETE();
        assertTrue(RunningServer.send(delete, "api/user/session").statusCode() < 300);
        assertTrue(RunningServer.send(HttpRequest.newBuilder().GET(), "auth/introspection?token=" + token).body()
                .contains("\"active\":false"));
    }

    /** The activity log export gives an afternoon entry's time on the 24-hour clock. */
    @Test
    void exportedActivityTimesAreOnThe24HourClock() throws Exception {
        // This is 15:00 today in the JVM's default zone. The export must write it as _15:00:00,
        // where a 12-hour clock would give 03:00:00.
        final long afternoon = java.time.LocalDate.now().atTime(15, 0).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        final LogEvent event = LogEvent.newBuilder().setCreated(afternoon).setLevel(LogEvent.Level.INFO)
                .setSourceType(LogEvent.SourceType.AGENT).setMessage("at three").build();
        assertEquals(200, send("POST", "rest/log/", "application/x-protobuf", event.toByteArray()).statusCode());
        assertTrue(send("GET", "exportActivityLog", null, null).body().lines()
                .anyMatch(line -> line.contains("at three") && line.contains("_15:00:00")));
    }
}
