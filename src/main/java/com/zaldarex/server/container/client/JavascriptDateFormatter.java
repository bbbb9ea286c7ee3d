/*
 * Formats epoch-millisecond timestamps as text using the client's shared date-time pattern.
 */
package com.zaldarex.server.container.client;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

public class JavascriptDateFormatter implements DateFormatter {

    @Override
    public String formatTimestamp(long poll) {
        // A zero timestamp counts as unset and yields an empty string.
        if (poll == 0l) return "";
        Date dateObject = new Date(poll);
        DateTimeFormat formatter = DateTimeFormat.getFormat(Client.DATE_TIME_FORMAT_PATTERN);
        return formatter.format(dateObject);
    }
}
