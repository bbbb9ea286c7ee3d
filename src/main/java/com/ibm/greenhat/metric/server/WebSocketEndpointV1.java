/*
 * One shared instance serves every connection. Each WebSocket session is bound to a registry
 * ClientSession on open and unbound on close. Each binary frame is parsed and then handled in
 * order: acknowledgement, the reset or resume action, metric registration, tracker launches, data
 * points, tracker terminations and the quota lease. The built reply is then sent asynchronously.
 * Data points get absolute timestamps from offsets relative to the time of receipt and are batched
 * into the metric store, and metered long values also spend quota.
 */
package com.ibm.greenhat.metric.server;

import com.ibm.greenhat.metric.comms.Bits;
import com.ibm.greenhat.metric.server.kairosdb.KairosDBClientImpl;
import com.ibm.greenhat.metric.server.metric.KairosDbStore;
import com.ibm.greenhat.metric.server.metric.Metric;
import com.ibm.greenhat.metric.server.metric.MetricStore;
import com.ibm.zaldarex.metric.server.quota.QuotaStore;
import com.ibm.zaldarex.metric.server.quota.QuotaStoreException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import jakarta.websocket.CloseReason;
import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnMessage;
import jakarta.websocket.OnOpen;
import jakarta.websocket.Session;
import jakarta.websocket.server.ServerEndpoint;

/**
 * WebSocket endpoint v1.
 * <ul>
 * <li>Receives protocol buffer client messages carrying metrics, trackers and
 *     data points.</li>
 * <li>Replies acknowledge the processed messages and carry connection actions,
 *     reconnect tokens and, when a quota store is present, quota leases.</li>
 * </ul>
 */
@ServerEndpoint(value = "/v1", configurator = Configurator.class)
public class WebSocketEndpointV1 {

    /**
     * A point's timestamp is base minus its data offset minus its point offset. Example: now is
     * 10000, earliestLocalTime is 0, and the largest summed offset is 5, so base is 10000 and that
     * point lands at 9995. If earliestLocalTime were 10100, base would be 10105 and the oldest
     * point would land at 10100.
     */
    private static <M, T> void handleDataPoints(QuotaStore quotaService,
                                                MetricStore<M, T> store,
                                                Bits.ServerMessage.Builder reply,
                                                ClientSession<M> client,
                                                long now,
                                                Bits.ClientMessage msg) throws IOException {
        if (msg.getDataCount() > 0) {
            final T batch = store.newBatch(msg.getDataCount());
            long base = Math.max(now, client.earliestLocalTime + getMaxOffset(msg.getDataList()));
            boolean hasPoint = false;
            for (Bits.Data u : msg.getDataList()) {
                final long baseOffset = base - u.getTimeOffsetInMs();
                final Tracker<M> tracker = client.getTracker(u);
                for (Bits.Point point : u.getPointList()) {
                    final Metric<M> metric = client.getMetric(point);
                    // A point with an unknown metric id is dropped, and its tracker, if known,
                    // gets an UNDEFINED_METRIC termination, once for each such point.
                    if (metric == null) {
                        if (tracker != null) {
                            tracker.terminate(reply, Bits.Reason.UNDEFINED_METRIC);
                        }
                    } else {
                        hasPoint = true;
                        final long offset = baseOffset - point.getTimeOffsetInMs();
                        if (point.hasLongValue()) {
                            if (metric.isMetered()) {
                                // Quota is spent before the point is batched; a value outside int
                                // range throws IllegalArgumentException here and ends processing
                                // of the message.
                                quotaService.spend(metric, toIntExact(point.getLongValue()));
                            }
                            store.addTo(batch, metric, tracker, offset, point.getLongValue());
                        } else if (point.hasDoubleValue()) {
                            store.addTo(batch, metric, tracker, offset, point.getDoubleValue());
                        }
                    }
                }
            }
            // allocate local time to match offset for subsequent messages
            if (hasPoint) {
                // Example: base = 10000, smallest summed offset 5 gives 9996. The next message's
                // points therefore all fall after this message's newest point.
                client.earliestLocalTime = 1 + base - getMinOffset(msg.getDataList());
            }
            // The batch is dispatched even when every point was dropped.
            store.dispatch(batch);
        }
    }

    /**
     * The result is never below 0, because max starts at 0; an empty list gives 0.
     */
    private static long getMaxOffset(List<Bits.Data> dataList) {
        long max = 0;
        for (Bits.Data u : dataList) {
            for (Bits.Point point : u.getPointList()) {
                final long v = u.getTimeOffsetInMs() + point.getTimeOffsetInMs();
                if (v > max) {
                    max = v;
                }
            }
        }
        return max;
    }

    /**
     * This gives Long.MAX_VALUE when there are no points, so it is only used once hasPoint shows
     * at least one point exists.
     */
    private static long getMinOffset(List<Bits.Data> dataList) {
        long min = Long.MAX_VALUE;
        for (Bits.Data u : dataList) {
            for (Bits.Point point : u.getPointList()) {
                final long v = u.getTimeOffsetInMs() + point.getTimeOffsetInMs();
                if (v < min) {
                    min = v;
                }
            }
        }
        return min;
    }

    private static CloseReason toCloseReason(CloseReason.CloseCode reason, Throwable t) {
        return new CloseReason(reason, t.toString());
    }

    /**
     * The narrowing cast is checked by comparing it with the original; for example 2147483648
     * becomes -2147483648, which differs, so it throws.
     */
    private static int toIntExact(long value) {
        int result = (int) value;
        if (result != value) {
            throw new IllegalArgumentException("Out of range: " + value);
        }
        return result;
    }

    private final MetricStore<Map<String, String>, ?> metricStore;

    private final int maxReportingIntervalInSeconds;

    private final ClientSessionRegistry<Map<String, String>> registry;

    private final Binder<Session, ClientSession<Map<String, String>>> binder;

    private final QuotaStore quotaService;

    /**
     * Uses a KairosDB-backed store, the first QuotaStore found by ServiceLoader or NONE, and the
     * container's managed scheduler.
     */
    public WebSocketEndpointV1() {
        this(new KairosDbStore(new KairosDBClientImpl()),
             getDefaultQuotaService(),
             getDefaultScheduledExecutorService());
    }

    private static QuotaStore getDefaultQuotaService() {
        final Iterator<QuotaStore> iterator = ServiceLoader.load(QuotaStore.class).iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return QuotaStore.NONE;
    }

    public WebSocketEndpointV1(MetricStore<Map<String, String>, ?> metricStore,
                               QuotaStore quotaService,
                               ScheduledExecutorService scheduler) {
        this.metricStore = metricStore;
        // make QuotaService optional
        if (quotaService == null) {
            quotaService = QuotaStore.NONE;
        }
        this.quotaService = quotaService;
        this.registry = new ClientSessionRegistry<>(scheduler);
        // With a real quota store, the interval is capped at 300 seconds; for example 600 becomes
        // 300, and the default of 60 stays 60.
        int maxReport = Jndi.lookup("metric/report_interval", Number.class).intValue();
        if (quotaService != QuotaStore.NONE) {
            maxReport = Math.min(maxReport, (int) TimeUnit.MINUTES.toSeconds(5));
        }
        this.maxReportingIntervalInSeconds = maxReport;
        this.binder = new ExclusiveBinder<>();
    }

    private static ScheduledExecutorService getDefaultScheduledExecutorService() {
        try {
            // Without the managed scheduler the endpoint cannot be built, so construction fails
            // with an AssertionError.
            return (ScheduledExecutorService) new InitialContext().lookup("java:comp/DefaultManagedScheduledExecutorService");
        } catch (NamingException e) {
            throw new AssertionError(e);
        }
    }

    private void handleMetrics(ClientSession<Map<String, String>> data, Bits.ClientMessage msg) {
        if (msg.getMetricCount() > 0) {
            for (Bits.Metric key : msg.getMetricList()) {
                data.addMetric(key, metricStore.newMetric(msg, key));
            }
        }
    }

    private void handleTrackers(final ClientSession<Map<String, String>> client,
                                Bits.ServerMessage.Builder reply,
                                Bits.ClientMessage msg,
                                Bits.Launch launch) {

        // Each launched tracker gets its context from the store and a collide context derived from
        // it; isUnique asks the registry that all sessions share. A message without a launch
        // yields protobuf's default instance, whose tracker list is empty.
        for (Bits.Tracker tracker : launch.getTrackerList()) {
            final int trackerId = tracker.getId();
            final Map<String, String> c = metricStore.newContext(msg, launch, tracker);
            final Tracker<Map<String, String>> value = new Tracker<Map<String, String>>(trackerId,
                                                                                       c,
                                                                                       metricStore.newCollisionContext(c, msg, launch, tracker)) {
                                                                                           @Override
                                                                                           public boolean isUnique() {
                                                                                               return registry.isUnique(this);
                                                                                           }
                                                                                       };
            client.addTracker(tracker, value);
        }
    }

    @OnClose
    public void onClose(Session session, CloseReason reason) {
        // A missing close reason passes a null code, which the registry treats as resumable.
        onClose(binder.remove(session), reason == null ? null : reason.getCloseCode());
    }

    void onClose(ClientSession<?> s, CloseReason.CloseCode reason) {
        if (s != null) {
            s.close(reason);
        }
    }

    @OnError
    public void onError(Session session, Throwable t) {
        Logger.getLogger(WebSocketEndpointV1.class.getName()).log(Level.SEVERE, null, t);
        try {
            // UNEXPECTED_CONDITION is not resumable, so when close handling reaches the client
            // session it is cleared instead of being kept for resume.
            session.close(toCloseReason(CloseReason.CloseCodes.UNEXPECTED_CONDITION, t));
        } catch (IOException e) {
            Logger.getLogger(WebSocketEndpointV1.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    protected Bits.ServerMessage onMessage(long now,
                                           ClientSession<Map<String, String>> initialSession,
                                           Bits.ClientMessage in,
                                           Session session) throws IOException {
        ClientSession<Map<String, String>> data = initialSession;
        // The acknowledgement is recorded on the session bound before any resume switches
        // sessions.
        data.handleAcknowledgement(in);
        boolean reset = false;
        final Bits.ServerMessage.Builder out = Bits.ServerMessage.newBuilder();
        if (in.hasConnection()) {
            final Bits.ClientConnection connection = in.getConnection();
            switch (connection.getAction()) {
                case RESET:
                    reset = true;
                    break;
                case RESUME:
                    final ClientSession<Map<String, String>> d = registry.resume(connection.getReconnectToken());
                    if (d == null) {
                        reset = true;
                    } else {
                        // The resumed session is bound here, and the session this WebSocket held
                        // before is closed with GOING_AWAY, a non-resumable code, so it is
                        // cleared.
                        onClose(binder.put(session, d), CloseReason.CloseCodes.GOING_AWAY);

                        data = d;
                        // The resumed session records this message too, so that its next reply
                        // carries any nonce it brings.
                        data.handleAcknowledgement(in);
                        // Nulling the token drops it from the reconnect map and makes isFirstReply
                        // true, so this reply issues a fresh token.
                        data.setReconnectToken(null);
                        // send acknowledgement for resending messages
                        int earliest = 1;
                        if (connection.hasEarliestResendableMessage()) {
                            // If the client can only resend from a message after the last one
                            // received, messages were lost; for example, with recvMsgNo 7 and
                            // earliest 9, message 8 is gone, so the session resets. The break
                            // leaves the switch without sending RESUME or resetting the count.
                            if ((earliest = connection.getEarliestResendableMessage()) > data.recvMsgNo()) {
                                reset = true;
                                break;
                            }
                        }
                        out.setConnection(Bits.ServerConnection.newBuilder().setAction(Bits.Action.RESUME));
                        // Without an earliest resendable message the count restarts from 1.
                        data.setAckNo(earliest);
                    }
                    break;
            }
        }

        handleMetrics(data, in);
        onMessage(out, now, data, in);
        // Acknowledging after processing lets the reply cover this message and sign any pending
        // nonce.
        data.handleAcknowledgement(out);
        if (reset) {
            // The reset comes after processing, so metrics and trackers registered from this very
            // message are discarded too, and RESET replaces any RESUME action.
            data.clear();
            out.setConnection(Bits.ServerConnection.newBuilder().setAction(Bits.Action.RESET));
        }
        // handle initial message
        if (data.isFirstReply()) {
            data.initialMessage(out);
            out.setOfflineGracePeriodInSeconds(getOfflineGracePeriodInSeconds());
            out.setMaxReportIntervalInSeconds(getMaxReportingIntervalInSeconds());
            out.setPingIntervalInSeconds(getPingIntervalInSeconds());
        }
        return out.build();
    }

    protected int getMaxReportingIntervalInSeconds() {
        return maxReportingIntervalInSeconds;
    }

    protected int getPingIntervalInSeconds() {
        return (int) TimeUnit.MINUTES.toSeconds(15);
    }

    protected int getOfflineGracePeriodInSeconds() {
        return (int) TimeUnit.MINUTES.toSeconds(10);
    }

    protected void onMessage(Bits.ServerMessage.Builder reply,
                             long now,
                             ClientSession<Map<String, String>> data,
                             Bits.ClientMessage msg) throws IOException {
        // Trackers are launched before data, so points can use trackers launched in the same
        // message; terminations come after, so points of those trackers are still attributed.
        final Bits.Launch l = msg.getTrackerLaunched();
        handleTrackers(data, reply, msg, l);
        handleDataPoints(quotaService, metricStore, reply, data, now, msg);
        if (msg.getTrackerTerminatedCount() > 0) {
            for (int trackerId : msg.getTrackerTerminatedList()) {
                data.removeTracker(trackerId);
            }
        }
        // A lease goes into every reply whenever a real quota store is configured.
        if (QuotaStore.NONE != quotaService) {
            Bits.Lease.Builder lease = Bits.Lease.newBuilder();
            int available = 0;
            try {
                available = quotaService.available();
                lease.setRemainAmount(available);
            } catch (QuotaStoreException e) {
                // if the available amount is unknown, the lease is sent without it
            }
            reply.addLease(lease);
        }
    }

    @OnMessage
    public void onMessage(Session session, byte[] bytes) throws IOException {
        final long now = now();
        Bits.ClientMessage in;
        try {
            in = Bits.ClientMessage.parseFrom(bytes);
        } catch (Throwable t) {
            // An unparseable frame closes the connection with NOT_CONSISTENT and rethrows the
            // error.
            session.close(toCloseReason(CloseReason.CloseCodes.NOT_CONSISTENT, t));
            throw t;
        }
        Bits.ServerMessage build = onMessage(now, session, in);
        // A null reply means the session was unbound and has already been closed.
        if (build != null) {
            session.getAsyncRemote().sendBinary(ByteBuffer.wrap(build.toByteArray()));
        }
    }

    protected Bits.ServerMessage onMessage(long now, Session session, Bits.ClientMessage in) throws IOException {
        final ClientSession<Map<String, String>> data = binder.get(session);
        if (data == null) {
            // A frame on a session with no binding gets no reply; the connection is closed with
            // close code 4001.
            session.close(new CloseReason(CloseReason.CloseCodes.getCloseCode(4001), null));
            return null;
        }

        return onMessage(now, data, in, session);
    }

    public long now() {
        return System.currentTimeMillis();
    }

    @OnOpen
    public void onOpen(Session session) {
        // The new session has no token yet, so the first reply to it issues one.
        binder.put(session, registry.newInstance());
    }

}
