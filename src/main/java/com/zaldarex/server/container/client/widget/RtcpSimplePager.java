/*
 * Simple pager with its text centred, no fast-forward button and the last-page button shown. The
 * "x-y of z" label comes from the application's messages.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.view.client.HasRows;
import com.google.gwt.view.client.Range;
import com.zaldarex.server.container.client.nls.GHMessages;

/**
 * Pager whose "x-y of z" text comes from the application's messages.
 */
public class RtcpSimplePager extends SimplePager {
    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    public RtcpSimplePager() {
        super(TextLocation.CENTER, false, true);
    }

    @Override
    protected String createText() {
        final HasRows display = getDisplay();
        final Range range = display.getVisibleRange();
        final int pageStart = range.getStart() + 1;
        final int dataSize = display.getRowCount();
        final int endIndex = Math.min(dataSize, range.getStart() + range.getLength());
        // The start is clamped to the end so that an empty list shows 0-0: with start 0, length 10
        // and 0 rows, pageStart is 1 and endIndex is 0, so the shown start is 0.
        final String start = String.valueOf(Math.min(pageStart, endIndex));
        // Exact and estimated row counts use different messages.
        return display.isRowCountExact()
            ? ghMessages.i18nSimplePager_labelTextExact(start, String.valueOf(endIndex), String.valueOf(dataSize))
            : ghMessages.i18nSimplePager_labelTextInexact(start, String.valueOf(endIndex), String.valueOf(dataSize));
    }
}
