package com.zaldarex.server.vie.server.stub;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * The state of a stub defines what it will return if invoked.
 * <ul>
 * <li>{@link #RUNNING} The stub is running successfully.</li>
 * <li>{@link #STOPPING} The stub has been switched off but is waiting to remove all assignments.</li>
 * <li>{@link #STOPPED} The stub has been switched off.</li>
 * <li>{@link #STARTING} The stub has been assigned an instance on one or more Stub Runners and is so is waiting for these
 * to start the stub.</li>
 * <li>{@link #WAITING} The stub is not assigned an instance in a Stub Runner, but to one or more points in time, i.e. in a
 * scenario.</li>
 * <li>{@link #RECONFIGURING} The stub is reconfiguring some or all of its instances.</li>
 * <li>{@link #BROKEN} Some or all of the instances are in a broken state.</li>
 * <li>{@link #REPAIRING} The stub is repairing itself.</li>
 * </ul>
 */
public enum StubState {

    STOPPED,
    WAITING,
    STARTING,
    RUNNING,
    RECONFIGURING,
    BROKEN,
    REPAIRING,
    STOPPING;

    /**
     * Only STOPPING and STOPPED are off. Every other constant, including WAITING and BROKEN,
     * counts as on.
     */
    public static final Set<StubState> off = ImmutableSet.of(STOPPING, STOPPED);
    /**
     * Derived from values(), so any new constant is on unless it is also added to off.
     */
    public static final Set<StubState> on = Sets.difference(ImmutableSet.copyOf(values()), off).immutableCopy();

    /**
     * Returns true if the state is considered to be on, i.e. the stub is processing requests or generating traffic.
     */
    public boolean isOn() {
        return on.contains(this);
    }

    /**
     * Returns true if the state is considered to be off, i.e. the stub is not processing requests or generating traffic.
     */
    public boolean isOff() {
        return off.contains(this);
    }

}
