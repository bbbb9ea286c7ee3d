/*
 * Exercises the metric server end to end. A Client opens a websocket at metric/v1 on the running
 * server, sends protobuf ClientMessages and waits for one ServerMessage per send. The points in
 * those messages are then looked for in two places: a time-series database, queried over its HTTP
 * datapoints API through stored, and the server's own domains, predefined-queries and quota
 * endpoints, read through get. The BeforeAll step starts a TimeSeriesDatabase on the configured
 * port unless something already listens there. Each test tags its points with its own domain, 41
 * to 45, so one test's stored points do not mix with another's, and sleeps give the server time to
 * forward points before they are read.
 */
package com.ibm.zaldarex.metric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.greenhat.metric.comms.Bits;
import com.zaldarex.server.testing.RunningServer;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.tsdb.TimeSeriesDatabase;

/**
 * The metric server at /metric: metrics clients on the websocket /metric/v1 write points through to
 * the time-series database stand-in, and the query and quota servlets read them back.
 */
class MetricServerJobsTest {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * A system property can override this; by default the database is expected on port 8089 of
     * this machine.
     */
    private static final URI DATABASE = URI.create(System.getProperty("metric.kairosdb.url", "http://localhost:8089/"));

    /** Starts the time-series database stand-in where the metric server looks for it, unless one runs there. */
    @BeforeAll
    static void database() throws Exception {
        // A successful connection means a database already listens, so none is started; only a
        // failed connection starts one.
        try (Socket probe = new Socket(DATABASE.getHost(), DATABASE.getPort())) {
            return;
        } catch (IOException notRunning) {
            new TimeSeriesDatabase(DATABASE.getPort()).start();
        }
    }

    /** The received-events points stored for a domain, as the database's query answers them. */
    private static String stored(String domain) throws Exception {
        // start_absolute 0 asks for every point since the epoch, filtered by the domain tag. The
        // domain is spliced into the JSON unescaped, and the domains passed here are plain digits.
        String query = "{\"start_absolute\":0,\"metrics\":[{\"name\":\"rtvs.stub.evt_in\",\"tags\":{\"domain\":[\"" + domain + "\"]}}]}";
        return HTTP.send(HttpRequest.newBuilder(DATABASE.resolve("/api/v1/datapoints/query"))
                .POST(HttpRequest.BodyPublishers.ofString(query)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** A metrics client on its own websocket; replies are queued as they arrive. */
    static final class Client implements WebSocket.Listener {
        final BlockingQueue<Bits.ServerMessage> replies = new LinkedBlockingQueue<>();
        /**
         * Gathers the fragments of one binary message until the fragment marked last arrives.
         */
        private final java.io.ByteArrayOutputStream partial = new java.io.ByteArrayOutputStream();
        final WebSocket socket;

        Client() {
            socket = HTTP.newWebSocketBuilder().buildAsync(URI.create(RunningServer.url().replace("http", "ws") + "metric/v1"), this).join();
        }

        @Override
        public CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last) {
            byte[] bytes = new byte[data.remaining()];
            data.get(bytes);
            partial.writeBytes(bytes);
            if (last) {
                try {
                    // Only a complete message is parsed; a parse failure is rethrown unchecked
                    // from the listener.
                    replies.add(Bits.ServerMessage.parseFrom(partial.toByteArray()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // Cleared so the next message starts from an empty buffer.
                partial.reset();
            }
            // The Java websocket delivers a further message or fragment only after request, so
            // without this each client would receive just its first fragment.
            ws.request(1);
            // A null stage tells the websocket it may reuse the buffer at once, which is fine
            // because the bytes were already copied.
            return null;
        }

        Bits.ServerMessage send(Bits.ClientMessage message) throws Exception {
            // The message goes out as a single final frame and the send is awaited, then up to ten
            // seconds are allowed for the reply. Replies are paired with sends in order, so this
            // assumes exactly one reply per message.
            socket.sendBinary(ByteBuffer.wrap(message.toByteArray()), true).join();
            Bits.ServerMessage reply = replies.poll(10, TimeUnit.SECONDS);
            assertTrue(reply != null, "no reply");
            return reply;
        }
    }

    /** Defines metric 1 (the received-events metric) and launches tracker 5 for the domain, with one point of value. */
    private static Bits.ClientMessage stubEvents(String domain, long value, int metricId) {
        // String pool indexes are 0 for the metric name, 1 for the tag key, 2 for the domain and 3
        // for the host. Metric 1 takes its name from index 0, and tracker 5 takes its host from 3
        // and its tag from 1 and 2. The point cites metricId, so any id other than 1 refers to an
        // undefined metric.
        return Bits.ClientMessage.newBuilder()
                .addStringPool("rtvs.stub.evt_in").addStringPool("domain").addStringPool(domain).addStringPool("host1")
                .addMetric(Bits.Metric.newBuilder().setId(1).setNameString(0))
                .setTrackerLaunched(Bits.Launch.newBuilder().addTracker(Bits.Tracker.newBuilder().setId(5).setHostString(3)
                        .addTags(Bits.MapString.newBuilder().setKeyString(1).setValueString(2))))
                .addData(Bits.Data.newBuilder().setTrackerId(5).addPoint(Bits.Point.newBuilder().setMetricId(metricId).setLongValue(value)))
                .build();
    }

    private static HttpResponse<String> get(String path) throws Exception {
        return RunningServer.send(HttpRequest.newBuilder().GET(), path);
    }

    @Test
    void pointsSentOnTheWebsocketReachTheDatabaseAndAreAcknowledged() throws Exception {
        Bits.ServerMessage reply = new Client().send(stubEvents("41", 3, 1));
        assertEquals(1, reply.getAcknowledge());
        assertTrue(reply.hasReconnectToken());
        assertEquals(60, reply.getMaxReportIntervalInSeconds());
        assertEquals(600, reply.getOfflineGracePeriodInSeconds());
        // Gives the server time to forward the point before the database is queried.
        Thread.sleep(200);
        String points = stored("41");
        // The (?s) flag lets the dot span lines, so the pattern finds a [timestamp,3] pair
        // anywhere in the answer.
        assertTrue(points.contains("\"host\":[\"host1\"]") && points.matches("(?s).*\\[\\d+,3\\].*"), points);
    }

    @Test
    void pointsOfLaterMessagesAreStoredAfterThoseOfEarlierOnes() throws Exception {
        // Each message holds a point of 500 ms ago and one of now, sent in quick succession.
        java.util.function.IntFunction<Bits.Data> points = value -> Bits.Data.newBuilder().setTrackerId(5)
                .addPoint(Bits.Point.newBuilder().setMetricId(1).setTimeOffsetInMs(500).setLongValue(value))
                .addPoint(Bits.Point.newBuilder().setMetricId(1).setLongValue(value + 1)).build();
        Client client = new Client();
        // The first message reuses stubEvents to define metric 1 and launch tracker 5, but swaps
        // its data for the points 1 and 2. The next two messages carry 3, 4 and 5, 6 for the same
        // tracker.
        client.send(stubEvents("45", 0, 1).toBuilder().setData(0, points.apply(1)).build());
        client.send(Bits.ClientMessage.newBuilder().addData(points.apply(3)).build());
        client.send(Bits.ClientMessage.newBuilder().addData(points.apply(5)).build());
        // The expected order 123456 puts each message's 500 ms-old point after the previous
        // message's current point, even though the sends are far less than 500 ms apart.
        Thread.sleep(1200);
        String stored = stored("45");
        // The first alternative keeps the value of each [timestamp,value] pair and drops the text
        // before it. The second drops everything from the closing bracket after the last pair. For
        // example, ...[[100,1],[600,2]]}... yields 12.
        assertEquals("123456", stored.replaceAll("(?s).*?\\[\\d+,(\\d+)\\]|\\].*", "$1"), stored);
    }

    @Test
    void domainsAndPredefinedQueriesReadTheStoredPoints() throws Exception {
        new Client().send(stubEvents("42", 7, 1));
        Thread.sleep(200);
        assertTrue(get("metric/domains/").body().contains("\"42\""));
        // 1-week is one of the server's predefined queries; the answer must name the metric and
        // hold a pair ending in 7.
        String week = get("metric/predefined-queries/1-week?domain=42").body();
        assertTrue(week.contains("\"name\":\"rtvs.stub.evt_in\"") && week.contains(",7]"), week);
        // The domains endpoint answers POST with 405 Method Not Allowed.
        assertEquals(405, RunningServer.send(HttpRequest.newBuilder().POST(HttpRequest.BodyPublishers.noBody()), "metric/domains/").statusCode());
    }

    @Test
    void quotaIsUnlimitedWithoutAQuotaStore() throws Exception {
        // The exact JSON reports unlimited local availability for the API_Calls quota.
        assertEquals("{\"local\":{\"available\":\"unlimited\"}}", get("metric/quota/API_Calls").body());
    }

    @Test
    void sessionResumesWithItsReconnectToken() throws Exception {
        // A second connection offers the token from the first session, and the server answers
        // RESUME; a token the server never issued gets RESET instead.
        String token = new Client().send(stubEvents("43", 1, 1)).getReconnectToken();
        Bits.ServerMessage resumed = new Client().send(Bits.ClientMessage.newBuilder()
                .setConnection(Bits.ClientConnection.newBuilder().setAction(Bits.Action.RESUME).setReconnectToken(token)).build());
        assertEquals(Bits.Action.RESUME, resumed.getConnection().getAction());
        Bits.ServerMessage unknown = new Client().send(Bits.ClientMessage.newBuilder()
                .setConnection(Bits.ClientConnection.newBuilder().setAction(Bits.Action.RESUME).setReconnectToken("no-such-token")).build());
        assertEquals(Bits.Action.RESET, unknown.getConnection().getAction());
    }

    @Test
    void pointOfAnUndefinedMetricTerminatesItsTracker() throws Exception {
        // The message defines only metric 1, so a point for metric 9 makes the server terminate
        // tracker 5 with UNDEFINED_METRIC as the reason.
        Bits.ServerMessage reply = new Client().send(stubEvents("44", 1, 9));
        assertEquals(5, reply.getTrackerTerminate(0).getTrackerId());
        assertEquals(Bits.Reason.UNDEFINED_METRIC, reply.getTrackerTerminate(0).getReason());
    }
}
