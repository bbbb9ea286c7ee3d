/*
 * GWT event carrying one environment lock, its id, and the unlock request state before and after a
 * change. Handlers register on an event bus under TYPE. Firing the event makes the bus call
 * dispatch, which passes the event to the handler's environmentLockStatusChanged. Every field is
 * final and set in the constructor, so each handler reads the same values.
 */
package com.zaldarex.server.vie.client.events;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetailsId;
import com.zaldarex.server.vie.client.view.IEnvironmentLockUpdatesView.UnlockRequestState;

/**
 * Fired when the unlock request state of an environment lock changes.
 */
public class EnvironmentLockStatusChangeEvent extends GwtEvent<EnvironmentLockStatusChangeEvent.EnvironmentLockStatusChangeHandler> {

    public interface EnvironmentLockStatusChangeHandler extends EventHandler {
        void environmentLockStatusChanged(EnvironmentLockStatusChangeEvent event);
    }

    /**
     * A single static key shared by all events of this class; the bus matches handlers to events
     * by this object, so every handler added under it receives every such event.
     */
    public static final Type<EnvironmentLockStatusChangeHandler> TYPE = new Type<EnvironmentLockStatusChangeHandler>();

    private final EnvironmentLockDetailsId environmentLockId;
    private final EnvironmentLockDetails environmentLock;
    private final UnlockRequestState oldState;
    private final UnlockRequestState newState;

    public EnvironmentLockStatusChangeEvent(EnvironmentLockDetailsId environmentLockId, EnvironmentLockDetails environmentLock,
            UnlockRequestState oldState, UnlockRequestState newState) {
        this.environmentLockId = environmentLockId;
        this.environmentLock = environmentLock;
        this.oldState = oldState;
        this.newState = newState;
    }

    public EnvironmentLockDetailsId getEnvironmentLockId() {
        return environmentLockId;
    }

    public EnvironmentLockDetails getEnvironmentLock() {
        return environmentLock;
    }

    public UnlockRequestState getOldState() {
        return oldState;
    }

    public UnlockRequestState getNewState() {
        return newState;
    }

    @Override
    public Type<EnvironmentLockStatusChangeHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(EnvironmentLockStatusChangeHandler handler) {
        handler.environmentLockStatusChanged(this);
    }
}
