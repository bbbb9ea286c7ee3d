/*
 * Localized strings for the activity-log columns.
 */
package com.zaldarex.server.container.client.presenter;

import com.google.gwt.i18n.client.Messages;

public interface ActivityLogMessages extends Messages {

    /**
     * Header label for the message column.
     */
    String message();
    
}
