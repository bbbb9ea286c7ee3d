/*
 * Integration tests that drive a running server over HTTP to check three things: which agent a
 * stub lands on by its tags, who may change a locked environment, and how scenarios handle their
 * stubs. The agents are started once in agents() and shared by every test. Each test publishes its
 * own stub under a different name, so each works in its own domain. The shared helpers imported
 * from VieJobsTest send the requests, sign in and poll for state.
 */
package com.zaldarex.server.vie.server;

import static com.zaldarex.server.vie.server.VieJobsTest.ENV;
import static com.zaldarex.server.vie.server.VieJobsTest.await;
import static com.zaldarex.server.vie.server.VieJobsTest.awaitStub;
import static com.zaldarex.server.vie.server.VieJobsTest.domainId;
import static com.zaldarex.server.vie.server.VieJobsTest.json;
import static com.zaldarex.server.vie.server.VieJobsTest.publishedStub;
import static com.zaldarex.server.vie.server.VieJobsTest.run;
import static com.zaldarex.server.vie.server.VieJobsTest.send;
import static com.zaldarex.server.vie.server.VieJobsTest.startStub;
import static com.zaldarex.server.vie.server.VieJobsTest.state;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zaldarex.server.container.shared.action.CreateUserAction;
import com.zaldarex.server.testing.RunningServer;

import stubs.vie.VieAgent;

/** The rules of stub placement, environment locks and scenarios, with two stand-in agents of different tags. */
class VieRulesTest {

    /**
     * Serves any domain ("*") with the tag "slow", so it is the agent the placement and scenario
     * tests aim at.
     */
    static VieAgent slow;
    /**
     * Serves only the Elsewhere domain, with the tag "remote".
     */
    static VieAgent elsewhere;

    @BeforeAll
    static void agents() throws Exception {
        VieJobsTest.agentAndAdmin();
        // The Elsewhere stub is published before the agent bound to that domain starts.
        publishedStub("Elsewhere");
        slow = new VieAgent(RunningServer.url(), "*", "slow").start(300);
        elsewhere = new VieAgent(RunningServer.url(), "Elsewhere", "remote").start(300);
    }

    /**
     * Builds a start-stub body that asks for an agent with the given attribute and, when dedicated
     * is true, for an engine of its own; tagged("slow", true) gives
     * "<start-stub><agent><attribute>slow</attribute></agent><engine
     * dedicated="true"/></start-stub>".
     */
    static String tagged(final String tag, final boolean dedicated) {
        return "<start-stub><agent><attribute>" + tag + "</attribute></agent>"
                + (dedicated ? "<engine dedicated=\"true\"/>" : "") + "</start-stub>";
    }

    @Test
    void stubsGoToAnAgentWithTheTagsAndOnlyWhereOneFits() throws Exception {
        final String path = publishedStub("Placement");
        // The response body names the chosen agent in an agent-id attribute, which is how the test
        // checks placement.
        final HttpResponse<String> placed = send("POST", path, tagged("slow", false));
        assertTrue(placed.body().contains("agent-id=\"" + slow.getId() + "\""), placed.body());
        // Dedicated stubs take an engine each on the agent.
        awaitStub(startStub(path, tagged("slow", true)), state("running"));
        // The expected 2 is the engine used by the first, shared stub plus the one the dedicated
        // stub takes.
        assertEquals(2, slow.getEngines().size(), slow.getEngines().keySet().toString());

        final HttpResponse<String> none = send("POST", path, tagged("none", false));
        // No agent carries the tag "none", so the server answers 412 rather than queueing the
        // stub.
        assertEquals(412, none.statusCode(), none.body());
        // The only agent with the tag serves another domain.
        assertEquals(412, send("POST", path, tagged("remote", false)).statusCode());
    }

    @Test
    void lockHeldByAnotherUserStopsTheirChanges() throws Exception {
        final String path = publishedStub("Locked");
        final String id = startStub(path, "<start-stub/>");
        awaitStub(id, state("running"));
        final long domainId = domainId("Locked");
        // The json helper sends the lock as the class's own user, who becomes its holder.
        assertTrue(json("PATCH", "api/domains/" + domainId + "/env1/lock/", "{\"locked\":true}").get("locked").asBoolean());

        run(new CreateUserAction("lockuser", "pw1"));
        // From here on, requests carry the second user's Authorization header in place of the
        // helper's.
        final String other = VieJobsTest.signIn("lockuser", "pw1");
        final HttpResponse<String> unlock = RunningServer.send(HttpRequest.newBuilder().header("Authorization", other)
                .header("Content-Type", "application/json").method("PATCH", HttpRequest.BodyPublishers.ofString("{\"locked\":false}")),
                "api/domains/" + domainId + "/env1/lock/");
        System.out.println("VIE other unlock " + unlock.statusCode() + " " + unlock.body());
        final HttpResponse<String> stop = RunningServer.send(HttpRequest.newBuilder().header("Authorization", other)
                .POST(HttpRequest.BodyPublishers.noBody()), "api/stubs/" + id + "/stop");
        System.out.println("VIE other stop " + stop.statusCode() + " " + stop.body());
        // The assertions come after the prints, so both responses show in the output even when one
        // fails. An unlock by someone other than the holder is 403, while a stop inside the locked
        // environment is 412.
        assertEquals(403, unlock.statusCode(), unlock.body());
        assertEquals(412, stop.statusCode(), stop.body());
        // Neither rejected request may have released the lock.
        assertTrue(json("GET", "api/domains/" + domainId + "/env1/lock/", null).get("locked").asBoolean());
        // The holder unlocks, leaving this domain's env1 as it was before the test.
        json("PATCH", "api/domains/" + domainId + "/env1/lock/", "{\"locked\":false}");
    }

    @Test
    void lockAnswerLetsItsHolderUnlock() throws Exception {
        publishedStub("OwnLock");
        run(new CreateUserAction("locker", "pw2"));
        final HttpResponse<String> locked = RunningServer.send(HttpRequest.newBuilder().header("Authorization",
                VieJobsTest.signIn("locker", "pw2")).header("Content-Type", "application/json").method("PATCH",
                HttpRequest.BodyPublishers.ofString("{\"locked\":true}")), "api/domains/" + domainId("OwnLock") + "/env1/lock/");
        // The reply to the lock request itself tells its holder, through "unlockable", that they
        // may unlock.
        assertTrue(VieJobsTest.JSON.readTree(locked.body()).get("unlockable").asBoolean(), locked.body());
    }

    @Test
    void scenarioOfAStubThatNoLongerExists() throws Exception {
        final String path = publishedStub("Gone");
        final long domainId = domainId("Gone");
        final HttpResponse<String> unknown = send("POST", "api/scenarios/",
                "{\"name\":\"gone\",\"domainId\":" + domainId + ",\"environmentName\":\"" + ENV + "\",\"stubs\":[\"no-such-stub\"]}");
        // A scenario naming a stub id the server does not know is refused with 400 and a readable
        // message.
        assertEquals(400, unknown.statusCode());
        assertTrue(unknown.body().contains("Specified stub was unknown"), unknown.body());
        // On this class's agent: an agent another class has closed is offered stubs until it is lost.
        final String id = startStub(path, tagged("slow", false));
        awaitStub(id, state("running"));
        final String sc = json("POST", "api/scenarios/", "{\"name\":\"gone\",\"domainId\":" + domainId
                + ",\"environmentName\":\"" + ENV + "\",\"stubs\":[\"" + id + "\"]}").get("id").asText();
        final String scenario = "api/scenarios/" + sc + "/";
        // Start and stop answer 204 at once, and await then polls the scenario until it reaches
        // the state.
        assertEquals(204, send("POST", scenario + "start", null).statusCode());
        await(scenario, state("running"));
        assertEquals(204, send("POST", scenario + "stop", null).statusCode());
        await(scenario, state("stopped"));
        // The scenario keeps its own copy of the stub: deleting that is vetoed.
        final String kept = json("GET", scenario, null).get("stubs").get(0).get("id").asText();
        assertEquals(412, send("DELETE", "api/stubs/" + kept + "/", null).statusCode());
    }

}
