/*
 * SimplePermissionVisibilityModel calls this only when the computed visibility actually flips.
 */
package com.zaldarex.server.container.client.event;

public interface VisibilityListener {
    void changed(boolean visibility);
}
