/*
 * GWT event naming the environment lock that the current user is unlocking.
 * EnvironmentLockUpdatesPresenter registers for it on the model's event bus. If the model already
 * has a state for that lock id, the presenter sets it to UNLOCKING.
 */
package com.zaldarex.server.vie.client.events;

import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetailsId;

/**
 * Fired when the current user unlocks an environment from its dashboard.
 */
public class UserUnlockingEnvironmentEvent extends GwtEvent<UserUnlockingEnvironmentEvent.UserUnlockingEnvironmentHandler> {

    public interface UserUnlockingEnvironmentHandler extends EventHandler {
        void userUnlockingEnvironment(UserUnlockingEnvironmentEvent event);
    }

    /**
     * Shared key under which handlers are added; dispatch then calls userUnlockingEnvironment on
     * each one.
     */
    public static final Type<UserUnlockingEnvironmentHandler> TYPE = new Type<UserUnlockingEnvironmentHandler>();

    private final EnvironmentLockDetailsId environmentLockId;

    public UserUnlockingEnvironmentEvent(EnvironmentLockDetailsId environmentLockId) {
        this.environmentLockId = environmentLockId;
    }

    public EnvironmentLockDetailsId getEnvironmentLockId() {
        return environmentLockId;
    }

    @Override
    public Type<UserUnlockingEnvironmentHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(UserUnlockingEnvironmentHandler handler) {
        handler.userUnlockingEnvironment(this);
    }
}
