/*
 * Holds per-connection state for one metrics client: the metrics and trackers it has declared,
 * each keyed by its integer id, plus acknowledgement numbering and a reconnect token. Inbound
 * client messages go through the acknowledgement object, which also captures any challenge nonce,
 * and the next outbound reply carries the acknowledgement number and a signature over that nonce.
 * Subclasses supply storage for the reconnect token and the closing behaviour. clear() returns the
 * session to its starting state.
 */
package com.ibm.greenhat.metric.server;

import com.google.protobuf.ByteString;
import com.ibm.greenhat.metric.comms.Bits;
import com.ibm.greenhat.metric.server.metric.Metric;
import com.ibm.zaldarex.metric.server.util.StrictHashMap;
import com.ibm.greenhat.metric.session.Acknowledgement;
import com.ibm.greenhat.quota.security.Secure;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import jakarta.websocket.CloseReason;

abstract class ClientSession<M> {

    /**
     * Keeps the challenge nonce from the latest inbound message until the next outbound reply
     * signs it.
     */
    static final class MyAcknowledgement extends Acknowledgement<Bits.ClientMessage, Bits.ServerMessage.Builder> {

        private transient byte[] nonce;

        @Override
        public void handleInbound(Bits.ClientMessage in) {
            super.handleInbound(in);
            if (in.hasChallengeNonce()) {
                this.nonce = in.getChallengeNonce().toByteArray();
            }
        }

        @Override
        protected void handleOutbound(Bits.ServerMessage.Builder out, int ackNum) {
            out.setAcknowledge(ackNum);
            if (this.nonce != null) {
                out.setChallengeSigned(ByteString.copyFrom(Secure.sign(this.nonce)));
                // Dropping the nonce after signing means each challenge is answered in one reply
                // only.
                this.nonce = null;
            }
        }

        @Override
        protected void reset(int recvMsgNo) {
            super.reset(recvMsgNo);
            this.nonce = null;
        }
    }

    private final MyAcknowledgement ack = new MyAcknowledgement();

    /**
     * Metrics keyed by the id in Bits.Metric; data points find them through their metric id.
     */
    private final Map<Integer, Metric<M>> metric = new StrictHashMap<>();

    private final Map<Integer, Tracker<M>> tracker = new StrictHashMap<>();

    void addMetric(Bits.Metric key, Metric<M> value) {
        this.metric.put(key.getId(), value);
    }

    public void addTracker(Bits.Tracker key, Tracker<M> value) {
        this.tracker.put(key.getId(), value);
    }

    public abstract void close(CloseReason.CloseCode code);

    public Tracker<M> removeTracker(int trackerId) {
        return tracker.remove(trackerId);
    }

    public void removeTrackers() {
        tracker.clear();
    }

    public abstract String getReconnectToken();

    public abstract void setReconnectToken(String reconnectToken);

    Metric<M> getMetric(Bits.Point key) {
        return metric.get(key.getMetricId());
    }

    Tracker<M> getTracker(Bits.Data key) {
        return tracker.get(key.getTrackerId());
    }

    public void handleAcknowledgement(Bits.ClientMessage msg) {
        ack.handleInbound(msg);
    }

    public void handleAcknowledgement(Bits.ServerMessage.Builder b) {
        ack.handleOutbound(b);
    }

    /**
     * In the registry's implementation, setting the token also indexes this session so it can
     * later be resumed by that token.
     */
    public void initialMessage(Bits.ServerMessage.Builder reply) {
        final String token = UUID.randomUUID().toString();
        setReconnectToken(token);
        reply.setReconnectToken(token);
    }

    /**
     * Lower bound in milliseconds that handleDataPoints uses to keep timestamps from successive
     * messages increasing; it starts at 0 and clear() does not reset it.
     */
    long earliestLocalTime = 0;

    /**
     * True while no token is set, which includes right after clear(), so the next reply issues a
     * fresh token.
     */
    public boolean isFirstReply() {
        return getReconnectToken() == null;
    }
    
    public void setAckNo(int recvMsgNo) {
        ack.reset(recvMsgNo);
    }
    
    /**
     * removeTrackers is called through the overridable method so that subclass bookkeeping of
     * tracker contexts is undone as well.
     */
    public void clear() {
        setAckNo(0);
        setReconnectToken(null);
        metric.clear();
        removeTrackers();
    }

    protected Collection<Tracker<M>> getTrackers() {
        return Collections.unmodifiableCollection(tracker.values());
    }
    
    public int recvMsgNo() {
        return ack.recvMsgNo();
    }
}
