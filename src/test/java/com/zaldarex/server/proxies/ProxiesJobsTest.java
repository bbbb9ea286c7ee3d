/*
 * Exercises the proxy endpoints under rest/proxy and the JSON API under api/ on the running
 * server. A ProxyAgent plays the remote proxy: it registers, polls for its configuration and
 * handles requests against its rules. The static helpers proxyUrl, context, call, asAdmin,
 * stubRule and addRule are also used by the Agents screen tests. Rule requests are protobuf
 * Command messages, and each test works in its own domain so that its rules and proxies do not
 * meet those of other tests. Several tests change state through server beans, such as poll
 * timestamps and rule expiry, to reach the expiry paths without waiting.
 */
package com.zaldarex.server.proxies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.testing.RunningServer;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.scheduling.config.ScheduledTaskHolder;

import stubs.proxy.ProxyAgent;

/**
 * The proxy registry, rule base, observation and JSON API jobs through the running server, with the
 * stand-in proxy agent playing the remote proxy.
 */
class ProxiesJobsTest {

    /**
     * One client is shared by every call.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    static String proxyUrl() {
        return RunningServer.url() + "rest/proxy";
    }

    static ApplicationContext context() {
        // Called for its side effect of having the server running before the context is read; the
        // URL is discarded.
        RunningServer.url();
        return ApplicationContextProvider.getProvider().getApplicationContext();
    }

    static HttpResponse<byte[]> call(final String method, final String path, final byte[] body, final String... headers)
            throws Exception {
        // A null body is sent as an empty body, which the GET, HEAD and DELETE calls rely on.
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(proxyUrl() + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
        // HttpRequest.Builder.headers refuses an empty array, so it is called only when headers
        // were given; they must come as name, value pairs.
        if (headers.length > 0) {
            request.headers(headers);
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** A JSON API request as the default administrator (security is on in a new workspace). */
    static HttpRequest.Builder asAdmin() throws Exception {
        // Signs in with Basic credentials admin:admin to get a session.
        final String signIn = RunningServer.send(HttpRequest.newBuilder().POST(HttpRequest.BodyPublishers.noBody())
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes())),
                "auth/session-sign-in").body();
        // The regex keeps only the access_token value from the JSON body; if nothing matches, the
        // whole body is used as the token.
        return HttpRequest.newBuilder().header("Authorization",
                "X-Jazz-Session " + signIn.replaceAll("(?s).*\"access_token\"\\s*:\\s*\"([^\"]*)\".*", "$1"));
    }

    /** A stubbing rule routing requests for host/path on HTTP proxies of the domain and environment. */
    static Proxy.CommandRequest stubRule(final String domain, final String env, final String host, final String path,
            final String resource) {
        // The second condition holds the path, which ruleAddedAgainUnderItsIdStoresTheNewCondition
        // reads back.
        final Proxy.Condition condition = Proxy.Condition.newBuilder().setType(Proxy.Condition.Type.AND)
                .setFirstCondition(Proxy.Condition.newBuilder().setType(Proxy.Condition.Type.HOST).setStringCondition(host))
                .setSecondCondition(Proxy.Condition.newBuilder().setType(Proxy.Condition.Type.URL_PREFIX).setStringCondition(path))
                .build();
        // Balanced routing to the single destination stub:8080.
        final Proxy.Activity activity = Proxy.Activity.newBuilder().setType(Proxy.Activity.Type.HTTP)
                .setHttpActivity(Proxy.HTTPRoutingActivity.newBuilder().setStrategy(Proxy.HTTPRoutingActivity.Strategy.BALANCED)
                        .addDestinations(Proxy.HTTPRoutingActivity.HTTPRoute.newBuilder().setHost("stub").setPort(8080)))
                .build();
        // A new random request id on each call, so repeated rules are separate requests; only the
        // resource id tells their sources apart.
        return Proxy.CommandRequest.newBuilder().setRequestId(UUID.randomUUID().toString()).setType(Proxy.ProxyType.HTTP)
                .setDomain(domain).setEnvironment(env).setCondition(condition).setActivity(activity)
                .setOriginator(Proxy.Originator.newBuilder().setUser("tester").setHost("localhost").setResourceId(resource))
                .build();
    }

    static HttpResponse<byte[]> addRule(final Proxy.CommandRequest request, final String... headers) throws Exception {
        // Wraps the request in a REQUEST Command and posts its protobuf bytes; the reply body is a
        // Command as well.
        return call("POST", "/rulebase", Proxy.Command.newBuilder().setType(Proxy.Command.Type.REQUEST).setRequest(request)
                .build().toByteArray(), headers);
    }

    @Test
    void proxyRegistersIsListedPollsAndRegistersAgainAfterExpiry() throws Exception {
        // The agent is not started, so the test controls when it registers and polls.
        try (ProxyAgent agent = new ProxyAgent(proxyUrl(), Proxy.ProxyType.HTTP, "Registry", "dev")) {
            final String id = agent.register();
            final Proxy.RegistrationList listed = Proxy.RegistrationList.parseFrom(call("GET", "/proxies?type=HTTP&domain=Registry&env=dev", null).body());
            assertTrue(listed.getRegistrationsList().stream().anyMatch(r -> r.getId().equals(id)), listed.toString());
            // The JSON API needs the admin session and must list the same proxy id.
            final HttpResponse<String> agents = RunningServer.send(asAdmin().GET(), "api/agents/");
            assertTrue(agents.body().contains(id), agents.statusCode() + agents.body());
            agent.poll();

            // 90 s without a poll: the next expiry sweep removes the proxy.
            final ProxyServiceImpl proxyService = context().getBean(ProxyServiceImpl.class);
            // Backdates the last poll 91 s, just past the 90 s limit.
            proxyService.getProxy(id).setLastPollTimestamp(System.currentTimeMillis() - 91_000);
            // Runs the sweep directly instead of waiting for its schedule.
            proxyService.updateStatusAndRemoveDisconnected();
            assertEquals(404, call("GET", "/config/" + id, null).statusCode());

            // The removed proxy's next poll makes the agent register again, keeping its id, so it
            // counts 2 registrations.
            agent.poll();
            assertEquals(2, agent.getRegistrations());
            assertEquals(id, agent.getId());
            assertNotNull(proxyService.getProxy(id));
        }
    }

    @Test
    void rulesAreCreatedListedReachTheProxyAndAreDeleted() throws Exception {
        try (ProxyAgent agent = new ProxyAgent(proxyUrl(), Proxy.ProxyType.HTTP, "Rules", "dev").start(1000)) {
            final Proxy.Command created = Proxy.Command.parseFrom(addRule(stubRule("Rules", "dev", "shop", "/orders", "a")).body());
            final String ruleId = created.getResponse().getId();
            // The started agent is the one proxy in Rules/dev, so one proxy is reported as polled.
            assertEquals(1, created.getResponse().getProxiesPolled());

            final Proxy.RuleList stubbing = Proxy.RuleList.parseFrom(call("GET", "/rulebase?type=Stubbing&domain=Rules&env=dev", null).body());
            assertEquals(1, stubbing.getRulesCount());
            // The server's rule id appears as the HTTP activity id in the agent's configuration.
            assertEquals(ruleId, agent.getConfiguration().getStubs(0).getActivities(0).getHttpActivity().getId());
            // /orders/7 falls under the /orders prefix, so the agent routes it by this rule.
            assertEquals(ruleId, agent.handle("GET", "shop", 80, "/orders/7").get(0));
            // This poll reports the handled request, which the rule's invocation count then shows
            // as 1.
            agent.poll();
            assertEquals(1, Proxy.CommandResponse.parseFrom(call("GET", "/rulebase/" + ruleId, null).body()).getInvocationCount());

            // One known and one unknown id; only the unknown one comes back, and spaces are
            // removed before comparing.
            final String heartbeat = "{\"ruleIds\":[\"" + ruleId + "\",\"nothing\"]}";
            assertEquals("{\"unknownIds\":[\"nothing\"]}",
                    new String(call("POST", "/rulebase/heartbeat", heartbeat.getBytes()).body()).replace(" ", ""));

            // The delete is answered 202, and the rule is gone from the next GET and from the
            // agent's next poll.
            assertEquals(202, call("DELETE", "/rulebase/" + ruleId, null).statusCode());
            assertEquals(404, call("GET", "/rulebase/" + ruleId, null).statusCode());
            assertEquals(0, agent.poll().getStubsCount());
        }
    }

    @Test
    void clashingRuleFromAnotherResourceIsRefused() throws Exception {
        final String id = Proxy.Command.parseFrom(addRule(stubRule("Clash", "dev", "bank", "/api", "one")).body()).getResponse().getId();
        // Same host and path from resource "two" collides with rule "one" and gets 409; a
        // different host is accepted.
        assertEquals(409, addRule(stubRule("Clash", "dev", "bank", "/api", "two")).statusCode());
        assertEquals(200, addRule(stubRule("Clash", "dev", "other", "/api", "two")).statusCode());
        call("DELETE", "/rulebase/" + id, null);
    }

    @Test
    void ruleAddedAgainUnderItsIdStoresTheNewCondition() throws Exception {
        final String id = Proxy.Command.parseFrom(addRule(stubRule("Update", "dev", "shop", "/old", "u")).body()).getResponse().getId();
        final Proxy.CommandRequest again = stubRule("Update", "dev", "shop", "/new", "u");
        // Re-sends with the existing id on the HTTP activity, so the server replaces that rule's
        // condition.
        addRule(again.toBuilder().setActivity(again.getActivity().toBuilder()
                .setHttpActivity(again.getActivity().getHttpActivity().toBuilder().setId(id))).build());
        String path = null;
        // Scans all stored rules for the id; its second condition is the URL prefix.
        for (final ProxyRule stored : context().getBean(ProxyRuleStorage.class).loadRules()) {
            if (stored.getId().equals(id)) {
                path = stored.getCondition().getSecondCondition().getStringCondition();
            }
        }
        assertEquals("/new", path);
        call("DELETE", "/rulebase/" + id, null);
    }

    @Test
    void javaAgentRuleWithOnlyAMethodConditionIsShownByTheRulesApi() throws Exception {
        // Replaces the AND with a single METHOD condition on a JAVA_AGENT rule.
        final String id = Proxy.Command.parseFrom(addRule(stubRule("Method", "dev", "h", "/p", "m").toBuilder()
                .setType(Proxy.ProxyType.JAVA_AGENT).setCondition(Proxy.Condition.newBuilder()
                        .setType(Proxy.Condition.Type.METHOD).setStringCondition("run")).build()).body()).getResponse().getId();
        assertEquals(200, RunningServer.send(asAdmin().GET(), "api/rules/" + id + "/").statusCode());
        call("DELETE", "/rulebase/" + id, null);
    }

    @Test
    void recordingRuleFromVersion540ClientDoesNotWaitForProxies() throws Exception {
        final Proxy.CommandRequest recording = stubRule("Version", "dev", "h", "/r", "v").toBuilder()
                .setActivity(Proxy.Activity.newBuilder().setType(Proxy.Activity.Type.RECORDING)
                        .setRecording(Proxy.RecordingActivity.newBuilder().setUrl("rec")))
                .build();
        // Client version 5.4.0 gets a response without a proxies-polled field, while 9.0.0 gets
        // one; the second request changes the request id and the originator host.
        final Proxy.CommandResponse old = Proxy.Command.parseFrom(addRule(recording, "X-ClientVersion", "5.4.0").body()).getResponse();
        assertFalse(old.hasProxiesPolled());
        final Proxy.CommandResponse current = Proxy.Command.parseFrom(addRule(recording.toBuilder().setRequestId("2")
                .setOriginator(recording.getOriginator().toBuilder().setHost("other")).build(), "X-ClientVersion", "9.0.0").body()).getResponse();
        assertTrue(current.hasProxiesPolled());
    }

    @Test
    void observedProxyReportsStatisticsAndResources() throws Exception {
        try (ProxyAgent agent = new ProxyAgent(proxyUrl(), Proxy.ProxyType.HTTP, "Observed", "dev").start(500)) {
            // An observation rule at level 2 for HTTP traffic in Observed/dev, sent and returned
            // as XML.
            final String xml = "<rules><observationRule><domainName>Observed</domainName><environmentName>dev</environmentName>"
                    + "<interceptType>http</interceptType><level>2</level></observationRule></rules>";
            final String created = new String(call("POST", "/rules/", xml.getBytes(), "Content-Type", "application/xml",
                    "Accept", "application/xml").body());
            // The new rule's id is taken from the <id> element of the reply.
            final String ruleId = created.replaceAll("(?s).*<id>([^<]*)</id>.*", "$1");
            assertEquals(200, call("HEAD", "/rules/" + ruleId, null).statusCode());

            final HttpResponse<String> patched = RunningServer.send(HttpRequest.newBuilder()
                    .method("PATCH", HttpRequest.BodyPublishers.ofString("{\"observationLevel\":\"resources\"}"))
                    .header("Content-Type", "application/json"), "api/agents/" + agent.getId() + "/");
            // The PATCH asks for the "resources" level, which the agent's configuration shows as
            // 2.
            assertEquals(204, patched.statusCode());
            agent.handle("GET", "shop", 80, "/orders");
            // Gives the started agent time to poll before its configuration and observations are
            // read.
            Thread.sleep(1500);
            assertEquals(2, agent.getConfiguration().getObservationLevel());

            final String observations = RunningServer.send(HttpRequest.newBuilder().GET(),
                    "api/agents/" + agent.getId() + "/observations/").body();
            assertTrue(observations.contains("/orders"), observations);
            final String stats = RunningServer.send(HttpRequest.newBuilder().GET(), "api/agents/" + agent.getId() + "/stats/").body();
            assertTrue(stats.contains("\"observedRequests\""), stats);

            // Unlike the rulebase, deleting an observation rule is answered 200.
            assertEquals(200, call("DELETE", "/rules/" + ruleId, null).statusCode());
            assertEquals(404, call("HEAD", "/rules/" + ruleId, null).statusCode());
        }
    }

    @Test
    void stompClientSeesAProxyAppear() throws Exception {
        final BlockingQueue<Map<?, ?>> notifications = new LinkedBlockingQueue<>();
        final StompSession session = RunningServer.subscribe("/topics/agents/", notifications);
        try (ProxyAgent agent = new ProxyAgent(proxyUrl(), Proxy.ProxyType.HTTP, "Stomp", "dev")) {
            final String id = agent.register();
            // Waits up to 10 s for each notification and skips unrelated ones; the loop ends on an
            // agents_created message containing the id, and fails when 10 s pass with none.
            for (Map<?, ?> n = notifications.poll(10, TimeUnit.SECONDS); ; n = notifications.poll(10, TimeUnit.SECONDS)) {
                assertNotNull(n, "no agents_created notification");
                if ("agents_created".equals(n.get("type")) && String.valueOf(n.get("content")).contains(id)) {
                    break;
                }
            }
        } finally {
            session.disconnect();
        }
    }

    @Test
    void openApiDocumentIsServed() throws Exception {
        final HttpResponse<String> doc = RunningServer.send(HttpRequest.newBuilder().GET(), "api/v3/api-docs");
        assertEquals(200, doc.statusCode());
        assertTrue(doc.body().contains("/agents"));
    }

    @Test
    void expiredHeartbeatedRulesArePurgedOnSchedule() throws Exception {
        // Joins the text of every scheduled task from all ScheduledTaskHolder beans, so the check
        // finds the three method names in it.
        final String scheduled = context().getBeansOfType(ScheduledTaskHolder.class).values().stream()
                .flatMap(h -> h.getScheduledTasks().stream()).map(t -> t.getTask().toString())
                .collect(Collectors.joining(","));
        assertTrue(scheduled.contains("purgeExpiredRules") && scheduled.contains("purgeExpiredObservationRules")
                && scheduled.contains("checkUnprocessedMessages"), scheduled);

        // A heartbeated rule sent as a 5.4.0 client.
        final String id = Proxy.Command.parseFrom(addRule(stubRule("Purge", "dev", "old", "/x", "p").toBuilder()
                .setHeartbeated(true).build(), "X-ClientVersion", "5.4.0").body()).getResponse().getId();
        // Sets the rule's expiry 1 ms in the past, so the next purge run removes it.
        context().getBean(ProxyRuleService.class).getRule(id).setExpiry(System.currentTimeMillis() - 1);
        // Waits 11 s so that a scheduled purge run happens before the GET.
        Thread.sleep(11_000);
        assertEquals(404, call("GET", "/rulebase/" + id, null).statusCode());
    }
}
