/*
 * Stand-in for the remote HTTP/TCP proxy agent program (no registry serves it). It speaks the server's
 * proxy protocol under <server>/rest/proxy: registers, polls its configuration every few seconds (the
 * server marks a proxy Warning after 30 s without a poll and removes it after 90 s), registers again
 * under the same id when a poll answers 404, applies the stubs/recorders rules it receives by counting
 * the requests that match them (reported back as metrics), and posts JSON-LD observation statistics
 * (and, at level 2, the observed resources) while the configuration asks for observation.
 *
 * Start: java -cp <classpath> stubs.proxy.ProxyAgent http://localhost:7819/RTCP/rest/proxy HTTP <domain> <env>...
 * It then reads request lines "<method> <host> <port> <path>" from standard input and handles each one.
 */
package stubs.proxy;

import com.zaldarex.vie.comms.proxy.Proxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ProxyAgent implements AutoCloseable {

    private static final String INTERCEPT = "http://jazz.net/ns/qm/rtcp/intercept#";

    private final HttpClient http = HttpClient.newHttpClient();
    private final String baseUrl;
    private final Proxy.Registration registration;
    private final ScheduledExecutorService poller = Executors.newSingleThreadScheduledExecutor();
    private String token;
    private volatile String id;
    private volatile Proxy.Configuration configuration = Proxy.Configuration.getDefaultInstance();
    private volatile int registrations;

    /** Counts per activity id since the last report: [invocations, passthroughs]. */
    private final Map<String, int[]> metrics = new LinkedHashMap<>();
    private int requests, recorded, routed;
    /** Resources seen since the last observation post, by "method host port path". */
    private final Map<String, Object[]> resources = new LinkedHashMap<>();

    public ProxyAgent(final String baseUrl, final Proxy.ProxyType type, final String domain, final String... environments) {
        this.baseUrl = baseUrl;
        final Proxy.RegistrationDomain.Builder regDomain = Proxy.RegistrationDomain.newBuilder().setName(domain == null ? "*" : domain);
        regDomain.addAllEnvironmentNames(Arrays.asList(environments));
        this.registration = Proxy.Registration.newBuilder().setType(type).setHost("localhost").setName("stand-in " + type)
                .setVersion("9.0.0.0").setConfigLocation("stand-in").setInitialObservationLevel(0).addRegistrationDomains(regDomain)
                .setHttpRegistration(Proxy.HTTPRegistration.newBuilder().setProxyPort("3128")).build();
    }

    /** Session token sent as "Authorization: X-Jazz-Session <token>" when domain security is on. */
    public ProxyAgent withToken(final String token) {
        this.token = token;
        return this;
    }

    public String getId() {
        return id;
    }

    public Proxy.Configuration getConfiguration() {
        return configuration;
    }

    /** How often the agent registered, including registrations after a 404 poll. */
    public int getRegistrations() {
        return registrations;
    }

    public synchronized String register() throws IOException, InterruptedException {
        final Proxy.Registration.Builder request = registration.toBuilder();
        if (id != null) {
            request.setId(id);
        }
        final HttpResponse<byte[]> response = send("/register", request.build().toByteArray());
        check(response);
        id = Proxy.Registration.parseFrom(response.body()).getId();
        registrations++;
        return id;
    }

    /**
     * Polls the configuration, sending the counted metrics when there are any, then posts observation
     * data when the configuration asks for it.
     */
    public synchronized Proxy.Configuration poll() throws IOException, InterruptedException {
        final Proxy.Configuration.Builder report = Proxy.Configuration.newBuilder();
        metrics.forEach((activity, counts) -> report.addMetrics(Proxy.Metrics.newBuilder().setActivityId(activity)
                .setInvocationCount(counts[0]).setPassthroughCount(counts[1])));
        HttpResponse<byte[]> response = report.getMetricsCount() == 0 ? send("/config/" + id, null)
                : send("/config/" + id, report.build().toByteArray());
        if (response.statusCode() == 404) {
            register();
            response = send("/config/" + id, null);
        }
        check(response);
        metrics.clear();
        configuration = Proxy.Configuration.parseFrom(response.body());
        if (configuration.getObservationLevel() >= 1) {
            postObservation(configuration.getObservationLevel() >= 2);
        }
        return configuration;
    }

    /** Registers, then polls every period until closed. */
    public ProxyAgent start(final long periodMillis) throws IOException, InterruptedException {
        register();
        poller.scheduleWithFixedDelay(() -> {
            try {
                poll();
            } catch (Exception e) {
                System.err.println("Proxy agent poll failed: " + e);
            }
        }, 0, periodMillis, TimeUnit.MILLISECONDS);
        return this;
    }

    /**
     * Handles one intercepted request: the first stub rule and the first recording rule whose condition
     * matches count it for their activities.
     *
     * @return the ids of the activities the request was counted for
     */
    public synchronized List<String> handle(final String method, final String host, final int port, final String path) {
        // Unlike a working proxy, nothing is forwarded, answered or recorded here. The request
        // only feeds the counters and the resource table that the next poll and observation post
        // report.
        requests++;
        final Object[] resource = resources.computeIfAbsent(method + " " + host + " " + port + " " + path,
                k -> new Object[] { method, host, port, path, 0, 0L });
        resource[4] = (Integer) resource[4] + 1;
        resource[5] = System.currentTimeMillis();
        final List<String> used = new ArrayList<>();
        if (apply(configuration.getStubsList(), method, host, port, path, used, false)) {
            routed++;
        }
        if (apply(configuration.getRecordersList(), method, host, port, path, used, true)) {
            recorded++;
        }
        return used;
    }

    private boolean apply(final List<Proxy.Rule> rules, final String method, final String host, final int port,
            final String path, final List<String> used, final boolean passthrough) {
        for (final Proxy.Rule rule : rules) {
            if (matches(rule.getCondition(), method, host, port, path)) {
                for (final Proxy.Activity activity : rule.getActivitiesList()) {
                    final String activityId = activityId(activity);
                    final int[] counts = metrics.computeIfAbsent(activityId, k -> new int[2]);
                    counts[0]++;
                    if (passthrough) {
                        counts[1]++;
                    }
                    used.add(activityId);
                }
                return true;
            }
        }
        return false;
    }

    private static String activityId(final Proxy.Activity activity) {
        if (activity.hasRecording()) {
            return activity.getRecording().getId();
        } else if (activity.hasHttpActivity()) {
            return activity.getHttpActivity().getId();
        } else if (activity.hasRoutingActivity()) {
            return activity.getRoutingActivity().getId();
        }
        return activity.getJdbcActivity().getId();
    }

    static boolean matches(final Proxy.Condition c, final String method, final String host, final int port, final String path) {
        switch (c.getType()) {
        case AND:
            return matches(c.getFirstCondition(), method, host, port, path) && matches(c.getSecondCondition(), method, host, port, path);
        case OR:
            return matches(c.getFirstCondition(), method, host, port, path) || matches(c.getSecondCondition(), method, host, port, path);
        case NOT:
            return !matches(c.getFirstCondition(), method, host, port, path);
        case HOST:
            return c.getStringCondition().equalsIgnoreCase(host);
        case PORT:
            return c.getIntCondition() == port;
        case URL:
            return c.getStringCondition().equals(path);
        case URL_PREFIX:
            return path.startsWith(c.getStringCondition());
        case METHOD:
            return c.getStringCondition().equalsIgnoreCase(method);
        case NONE:
            return true;
        default:
            return false;
        }
    }

    /** Posts the statistics since the last post and, with resources, the resources seen. */
    private void postObservation(final boolean withResources) throws IOException, InterruptedException {
        final boolean http = registration.getType() == Proxy.ProxyType.HTTP;
        final String ns = INTERCEPT.replace("#", http ? "/http#" : "/tcp#");
        final StringBuilder json = new StringBuilder("{\"i:statistics\":{\"i:requests\":").append(requests)
                .append(",\"i:recorded\":").append(recorded).append(",\"i:routed\":").append(routed).append('}');
        if (withResources) {
            final String[] keys = http ? new String[] { "method", "host", "port", "path" } : new String[] { "type", "host", "port" };
            json.append(",\"i:resourcePropertyOrder\":{\"@list\":[");
            for (int i = 0; i < keys.length; i++) {
                json.append(i > 0 ? "," : "").append("{\"@id\":\"").append(ns).append(keys[i]).append("\"}");
            }
            json.append("]},\"i:resource\":[");
            String separator = "";
            for (final Object[] r : resources.values()) {
                json.append(separator).append('{');
                if (http) {
                    json.append(quote(ns + "method")).append(':').append(quote(r[0])).append(',');
                } else {
                    json.append(quote(ns + "type")).append(':').append(quote(r[0])).append(',');
                }
                json.append(quote(ns + "host")).append(':').append(quote(r[1])).append(',')
                        .append(quote(ns + "port")).append(':').append(r[2]).append(',');
                if (http) {
                    json.append(quote(ns + "path")).append(':').append(quote(r[3])).append(',');
                }
                json.append("\"i:count\":").append(r[4]).append(",\"i:lastSeen\":").append(r[5]).append('}');
                separator = ",";
            }
            json.append(']');
            resources.clear();
        }
        json.append(",\"@context\":{\"i\":\"").append(INTERCEPT).append("\"}}");
        check(send("/observation/" + id, json.toString().getBytes("UTF-8")));
        requests = recorded = routed = 0;
    }

    private static String quote(final Object value) {
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private HttpResponse<byte[]> send(final String path, final byte[] body) throws IOException, InterruptedException {
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + path))
                .header("Accept", "application/x-protobuf").header("X-ClientVersion", registration.getVersion());
        if (token != null) {
            request.header("Authorization", "X-Jazz-Session " + token);
        }
        if (body == null) {
            request.GET();
        } else {
            request.header("Content-Type", "application/octet-stream").POST(HttpRequest.BodyPublishers.ofByteArray(body));
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    private static void check(final HttpResponse<byte[]> response) throws IOException {
        if (response.statusCode() / 100 != 2) {
            throw new IOException("HTTP " + response.statusCode() + " from " + response.uri());
        }
    }

    @Override
    public void close() {
        poller.shutdownNow();
    }

    public static void main(final String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: ProxyAgent <server>/rest/proxy HTTP|TCP <domain|*> [environment...]");
            System.exit(2);
        }
        try (ProxyAgent agent = new ProxyAgent(args[0], Proxy.ProxyType.valueOf(args[1]), args[2],
                Arrays.copyOfRange(args, 3, args.length)).start(5000)) {
            System.out.println("Registered as " + agent.getId());
            final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                final String[] r = line.trim().split("\\s+");
                if (r.length == 4) {
                    System.out.println("activities " + agent.handle(r[0], r[1], Integer.parseInt(r[2]), r[3]));
                }
            }
        }
    }
}
