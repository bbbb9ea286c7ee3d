/*
 * Callback that UserSetEvent.dispatch invokes with the event itself.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface UserSetHandler extends EventHandler {
    void userSet(UserSetEvent event);
}
