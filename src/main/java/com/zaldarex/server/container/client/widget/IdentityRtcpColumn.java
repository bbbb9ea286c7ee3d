/*
 * Table column that hands each row object unchanged to its cell and shows a fixed header given at
 * construction.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.safehtml.shared.SafeHtml;

/**
 * Column whose cell receives the whole row.
 */
public class IdentityRtcpColumn<T> extends RtcpColumn<T, T> {
    private final SafeHtml header;

    public IdentityRtcpColumn(final Cell<T> cell, final ColumnWidth width, final SafeHtml header) {
        super(cell, width);
        this.header = header;
    }

    @Override
    public T getValue(final T object) {
        // The row itself is the value, so the cell renders from the whole row object.
        return object;
    }

    @Override
    public SafeHtml getHeader() {
        return header;
    }
}
