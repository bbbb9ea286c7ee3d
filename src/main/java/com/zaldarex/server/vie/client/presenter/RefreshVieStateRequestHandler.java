package com.zaldarex.server.vie.client.presenter;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handles requests to fetch the dashboard state again.
 */
public interface RefreshVieStateRequestHandler extends EventHandler {

    void refreshVieState();
}
