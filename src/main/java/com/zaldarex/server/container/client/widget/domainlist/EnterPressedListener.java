/*
 * Callback for an Enter key press in the domain list.
 */
package com.zaldarex.server.container.client.widget.domainlist;

public interface EnterPressedListener {
    void onEnterPressed();
}
