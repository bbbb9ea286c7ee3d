package com.zaldarex.server.vie.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.server.testing.RunningServer;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import stubs.vie.VieAgent;

/**
 * A scheduled test fires in Quartz, asks for an agent (any, by tag or by host), and the agent downloads the
 * test zip and runs it on an engine.
 */
class ScheduledTestRunJobTest {

    private static final byte[] ZIP = {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Any agent, or one on the host, may be one of the other stand-in agents of the test run; the tag names
     * this test's agent alone, which then runs the test.
     */
    @Test
    void firedScheduleRunsTheTestZipOnTheRequestedAgent() throws Exception {
        VieJobsTest.auth = VieJobsTest.signIn("admin", "admin");
        // Left running: a closed agent is still offered stubs until the server loses it (60 s).
        final VieAgent agent = new VieAgent(RunningServer.url(), "*", "nightly").start(300);
        for (String target : new String[] {"@Anywhere", "localhost", "@Tags:nightly"}) {
            HttpResponse<String> created = RunningServer.send(HttpRequest.newBuilder().header("Content-Type", "application/zip")
                    .POST(HttpRequest.BodyPublishers.ofByteArray(ZIP)), "api/schedule/Once/" + (System.currentTimeMillis() + 500)
                    + "/run/" + target);
            assertEquals(201, created.statusCode(), created.body());
            String placed = "deployString=\"test" + created.headers().firstValue("location").orElseThrow()
                    .substring("/schedule/".length()) + "\"";
            String status = "";
            for (int i = 0; i < 60 && !status.contains(placed); i++) {
                Thread.sleep(250);
                status = VieJobsTest.send("GET", "rest/agent/status/", null).body();
            }
            assertTrue(status.contains(placed), target + ": " + status);
        }
        String mine = Arrays.stream(VieJobsTest.send("GET", "rest/agent/status/", null).body().split("<agentStatuses"))
                .filter(a -> a.contains("id=\"" + agent.getId() + "\"")).findFirst().orElseThrow();
        assertTrue(mine.contains("deployString=\"test"), mine);
        String engines = "";
        for (int i = 0; i < 40 && !engines.contains("\"executing\""); i++) {
            Thread.sleep(250);
            engines = VieJobsTest.send("GET", "api/agents/" + agent.getId() + "/", null).body();
        }
        assertTrue(engines.contains("\"executing\"") && engines.contains("\"processId\""), engines);
    }
}
