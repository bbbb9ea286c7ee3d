package com.zaldarex.server.vie.client.presenter;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Asks for the dashboard state to be fetched again, for example after a stub was started or
 * stopped.
 */
public class RefreshVieStateRequestEvent extends GwtEvent<RefreshVieStateRequestHandler> {

    public static final Type<RefreshVieStateRequestHandler> TYPE = new Type<RefreshVieStateRequestHandler>();

    @Override
    public Type<RefreshVieStateRequestHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(RefreshVieStateRequestHandler handler) {
        handler.refreshVieState();
    }
}
