/*
 * Exercises scheduled test runs over HTTP and through the Scheduling screen's handlers on the
 * running server. call wraps each request with a content type and an optional byte body. schedule
 * creates a job through the JSON API and returns the id taken from its Location header, and cron
 * encodes a cron expression as url-safe Base64 for the path. Jobs are set an hour ahead and are
 * fired only through runnow. Most tests delete what they create, and one starts two agent stubs to
 * see which agent receives a tagged run.
 */
package com.zaldarex.server.scheduling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.scheduling.server.dispatch.handlers.AlterScheduledTestHandler;
import com.zaldarex.server.scheduling.server.dispatch.handlers.GetScheduledTestsHandler;
import com.zaldarex.server.scheduling.shared.ScheduledTest;
import com.zaldarex.server.scheduling.shared.action.AlterScheduledTestAction;
import com.zaldarex.server.scheduling.shared.action.GetScheduledTestsAction;
import com.zaldarex.server.testing.RunningServer;
import com.zaldarex.server.vie.server.VieJobsTest;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.vie.VieAgent;

/**
 * Scheduled test runs: the JSON API /api/schedule, the earlier REST API rest/scheduling and the
 * Scheduling screen's dispatch actions, all on the Quartz scheduler of the running server.
 */
class SchedulingJobsTest {

    /**
     * Fixed bytes sent as the upload for each schedule; the served resource must hand back these
     * exact bytes.
     */
    private static final byte[] ZIP = {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * A null body sends none, and the type is set as Content-Type even on GET and DELETE.
     */
    private static HttpResponse<String> call(final String method, final String path, final byte[] body, final String type)
            throws Exception {
        return RunningServer.send(HttpRequest.newBuilder().header("Content-Type", type)
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body)), path);
    }

    /**
     * The path is type, time or encoded cron, test name, then target. Creation must answer 201
     * with a Location of the form /schedule/<id>, and the id part is returned.
     */
    private static String schedule(final String type, final String expression, final String test) throws Exception {
        HttpResponse<String> created = call("POST", "api/schedule/" + type + "/" + expression + "/" + test + "/@Anywhere", ZIP,
                "application/zip");
        assertEquals(201, created.statusCode(), created.body());
        String location = created.headers().firstValue("location").orElseThrow();
        assertTrue(location.startsWith("/schedule/"), location);
        return location.substring("/schedule/".length());
    }

    private static String cron(final String expression) {
        // The url-safe alphabet keeps slashes out of the encoded text, where one would split the
        // path segment.
        return Base64.getUrlEncoder().encodeToString(expression.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void onceScheduleIsListedPausedResumedRunAndDeleted() throws Exception {
        // A Once time is given in epoch milliseconds, here one hour from now.
        String id = schedule("Once", Long.toString(System.currentTimeMillis() + 3_600_000L), "nightly");
        assertTrue(call("GET", "api/schedule/", null, "application/json").body().contains("nightly"));
        String one = "api/schedule/" + id + "/";
        // The JSON is matched as text, so the spacing around the colon must match the server's
        // output exactly.
        assertTrue(call("GET", one, null, "application/json").body().contains("\"paused\" : false"));
        assertEquals(204, call("PATCH", one, "{\"pause\":true}".getBytes(), "application/json").statusCode());
        assertTrue(call("GET", one, null, "application/json").body().contains("\"paused\" : true"));
        assertEquals(204, call("PATCH", one, "{\"pause\":false}".getBytes(), "application/json").statusCode());
        assertTrue(call("GET", one, null, "application/json").body().contains("\"paused\" : false"));
        // 202 means the run was accepted and fires asynchronously.
        assertEquals(202, call("POST", one + "runnow/", null, "application/json").statusCode());
        // Quartz refuses (500) to delete the job while the run just fired is still removing its one-off trigger
        long deadline = System.currentTimeMillis() + 60_000L;
        // Retries DELETE every 200 ms for up to a minute while it answers 500; any other status
        // ends the loop, and the 404 that follows confirms the job is gone.
        while (call("DELETE", one, null, "application/json").statusCode() == 500 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertEquals(404, call("GET", one, null, "application/json").statusCode());
    }

    @Test
    void repeatTakesUrlSafeBase64CronAndRefusesAnInvalidOne() throws Exception {
        String id = schedule("Repeat", cron("0 0 6 ? * 2-6"), "weekdays");
        assertTrue(call("GET", "api/schedule/" + id + "/", null, "application/json").body().contains("0 0 6 ? * 2-6"));
        // "every day" is not a cron expression, so creating the job must fail with 400.
        assertEquals(400, call("POST", "api/schedule/Repeat/" + cron("every day") + "/bad/@Anywhere", ZIP, "application/zip")
                .statusCode());
        // Cleanup; its status is not checked.
        call("DELETE", "api/schedule/" + id + "/", null, "application/json");
    }

    @Test
    void earlierRestApiSchedulesTest() throws Exception {
        // The earlier API takes an agent IP as the last segment and answers 202 instead of 201.
        HttpResponse<String> accepted = call("POST", "rest/scheduling/Once/" + (System.currentTimeMillis() + 3_600_000L)
                + "/legacy/10.0.0.1", ZIP, "application/zip");
        assertEquals(202, accepted.statusCode(), accepted.body());
        // The job it made appears in the JSON listing with that IP as agentIP.
        assertTrue(call("GET", "api/schedule/", null, "application/json").body().contains("\"agentIP\" : \"10.0.0.1\""));
    }

    /** "@Tags:a,b" runs the test on an agent that has both tags, not on one that has only the first. */
    @Test
    void tagsChooseTheAgentThatHasAllOfThem() throws Exception {
        // The signed-in value kept in VieJobsTest.auth is sent as the Authorization header of the
        // status requests below.
        VieJobsTest.auth = VieJobsTest.signIn("admin", "admin");
        // One stub has only tagone and the other has both tags; try-with-resources closes both.
        try (VieAgent one = new VieAgent(RunningServer.url(), "*", "tagone").start(300);
                VieAgent both = new VieAgent(RunningServer.url(), "*", "tagone", "tagtwo").start(300)) {
            HttpResponse<String> created = call("POST", "api/schedule/Once/" + (System.currentTimeMillis() + 3_600_000L)
                    + "/tagged/@Tags:tagone,tagtwo", ZIP, "application/zip");
            String id = created.headers().firstValue("location").orElseThrow().substring("/schedule/".length());
            // Marker the agent status shows for an agent handed this job: the deploy string test
            // followed by the id.
            String placed = "deployString=\"test" + id + "\"";
            assertEquals(202, call("POST", "api/schedule/" + id + "/runnow/", null, "application/json").statusCode());
            String status = "";
            // Polls every half second, up to 120 times (about a minute), until some agent shows
            // the marker.
            for (int i = 0; i < 120 && !status.contains(placed); i++) {
                Thread.sleep(500);
                status = RunningServer.send(HttpRequest.newBuilder().header("Authorization", VieJobsTest.auth), "rest/agent/status/")
                        .body();
            }
            // Splitting on the element name gives one piece per agent, so the id and the marker
            // are checked within the same agent's entry.
            String[] agents = status.split("<agentStatuses");
            assertTrue(Arrays.stream(agents).anyMatch(a -> a.contains("id=\"" + both.getId() + "\"") && a.contains(placed)), status);
            // The agent with only the first tag must not receive the run.
            assertFalse(Arrays.stream(agents).anyMatch(a -> a.contains("id=\"" + one.getId() + "\"") && a.contains(placed)), status);
        }
    }

    @Test
    void scheduledZipIsServedWhereAgentsFetchIt() throws Exception {
        String id = schedule("Once", Long.toString(System.currentTimeMillis() + 3_600_000L), "fetched");
        // Fetched at the path agents use, test followed by the id, with a plain client so the body
        // arrives as bytes.
        HttpResponse<byte[]> zip = java.net.http.HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                java.net.URI.create(RunningServer.url() + "rest/agent/scheduleresource/test" + id)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, zip.statusCode());
        // The served body must match the upload byte for byte.
        assertTrue(java.util.Arrays.equals(ZIP, zip.body()));
        call("DELETE", "api/schedule/" + id + "/", null, "application/json");
    }

    @Test
    void screenActionsListAndRemoveScheduledTests() throws Exception {
        String id = schedule("Once", Long.toString(System.currentTimeMillis() + 3_600_000L), "screen");
        RunningServer.url();
        @SuppressWarnings("unchecked")
        List<Object> handlers = (List<Object>) ApplicationContextProvider.getProvider().getApplicationContext()
                .getBean("scheduling.handlers");
        // Handlers are taken by position in the bean list, the first for listing and the second
        // for altering; the casts fail if that order changes.
        GetScheduledTestsHandler list = (GetScheduledTestsHandler) handlers.get(0);
        // The job name contains the id, which picks the new job out from any others.
        ScheduledTest test = list.execute(new GetScheduledTestsAction(), null).getScheduledTests().stream()
                .filter(t -> t.getJobName().contains(id)).findFirst().orElse(null);
        assertNotNull(test);
        AlterScheduledTestAction remove = new AlterScheduledTestAction(test);
        // Marks the action as a delete before it is executed.
        remove.delete();
        ((AlterScheduledTestHandler) handlers.get(1)).execute(remove, null);
        // A fresh listing must no longer contain the job.
        assertFalse(list.execute(new GetScheduledTestsAction(), null).getScheduledTests().stream()
                .anyMatch(t -> t.getJobName().contains(id)));
    }
}
