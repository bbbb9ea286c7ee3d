/*
 * GWT event carrying whether security is enabled; the bus pairs it with handlers through TYPE and
 * calls dispatch on each one.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.GwtEvent;

public class SecurityStatusEvent extends GwtEvent<SecurityStatusChangeHandler> {
    /**
     * One shared static key, so every handler registered under it receives every
     * SecurityStatusEvent.
     */
    public static final Type<SecurityStatusChangeHandler> TYPE = new Type<>();

    private final boolean securityEnabled;

    public SecurityStatusEvent(boolean securityEnabled) {
        this.securityEnabled = securityEnabled;
    }

    @Override
    public Type<SecurityStatusChangeHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(SecurityStatusChangeHandler handler) {
        // Passes the event itself, so the handler reads the flag through isSecurityEnabled.
        handler.securityStatusChanged(this);
    }

    public boolean isSecurityEnabled() {
        return securityEnabled;
    }
}
