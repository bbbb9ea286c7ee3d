/*
 * Callback that UserProfileSetEvent.dispatch invokes with the event itself.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.EventHandler;

public interface UserProfileSetHandler extends EventHandler {
    void userProfileSet(UserProfileSetEvent event);
}
