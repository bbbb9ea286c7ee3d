/*
 * Shows one row field as escaped text, using the field's key as the header.
 */
package com.zaldarex.server.container.client.presenter;

import com.google.gwt.cell.client.SafeHtmlCell;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.container.client.widget.LogColumn;

import java.util.Map;

public class ActivityLogTextColumn extends LogColumn<String, SafeHtml> {

    private final String columnId;

    public ActivityLogTextColumn(String columnId, ColumnWidth width) {
        super(new SafeHtmlCell(), width);
        this.columnId = columnId;
    }

    @Override
    public SafeHtml getHeader() {
        // appendEscapedLines escapes the text and turns each newline into a line break.
        return new SafeHtmlBuilder().appendEscapedLines(columnId)
                .toSafeHtml();
    }

    @Override
    public SafeHtml getValue(Map<String, String> object) {
        String value = object.get(columnId);
        // A missing key gives an empty cell.
        value = value == null ? "" : value;
        return new SafeHtmlBuilder().appendEscapedLines(value)
                .toSafeHtml();
    }
}
