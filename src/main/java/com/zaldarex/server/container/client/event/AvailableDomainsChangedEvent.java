package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * An event to notify any listeners that the list of domains available to the
 * current user has changed.
 * 
 */
public class AvailableDomainsChangedEvent extends GwtEvent<AvailableDomainsChangedHandler> {
    public static final Type<AvailableDomainsChangedHandler> TYPE = new Type<AvailableDomainsChangedHandler>();

    @Override
    public Type<AvailableDomainsChangedHandler> getAssociatedType() {
        return TYPE;
    }

    /**
     * Carries no data, so handlers are told only that the list changed, not what it now holds.
     */
    @Override
    protected void dispatch(AvailableDomainsChangedHandler handler) {
        handler.onAvailableDomainsChanged();
    }
}
