/*
 * Callback contract for handlers of SecurityStatusEvent on a GWT event bus.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface SecurityStatusChangeHandler extends EventHandler {
    void securityStatusChanged(SecurityStatusEvent event);
}
