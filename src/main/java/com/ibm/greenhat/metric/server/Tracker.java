/*
 * A tracker declared by a client, holding its integer id and two contexts built by the metric
 * store: one used by the registry to group sessions, and a separate collide context. terminate
 * appends a Terminate entry carrying the id and reason to a reply.
 */
package com.ibm.greenhat.metric.server;

import com.ibm.greenhat.metric.comms.Bits;

public abstract class Tracker<M> {

    public static void terminate(Bits.ServerMessage.Builder reply, int trackerId, Bits.Reason reason) {
        reply.addTrackerTerminate(Bits.Terminate.newBuilder().setTrackerId(trackerId).setReason(reason));
    }

    final int id;

    private final M trackerMetricTags;
    private final M trackerMetricCollideTags;

    Tracker(int id, M trackerMetricTags, M trackerMetricCollideTags) {
        this.id = id;
        this.trackerMetricTags = trackerMetricTags;
        this.trackerMetricCollideTags = trackerMetricCollideTags;
    }

    public abstract boolean isUnique();

    public void terminate(Bits.ServerMessage.Builder reply, Bits.Reason reason) {
        terminate(reply, this.id, reason);
    }

    public M getMetricContext() {
        return trackerMetricTags;
    }

    public M getMetricCollideContext() {
        return trackerMetricCollideTags;
    }
}
