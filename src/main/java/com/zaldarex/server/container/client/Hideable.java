package com.zaldarex.server.container.client;

/**
 * Something shown that the caller hides again, such as a progress dialog.
 */
public interface Hideable {
    void hide();
}
