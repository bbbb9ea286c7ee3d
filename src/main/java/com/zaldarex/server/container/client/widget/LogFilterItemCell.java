/*
 * Renders a LogFilterItem as its escaped name, optionally passed first through a caller-supplied
 * string function. Each constructor gives the base cell a renderer that builds the SafeHtml, and
 * the empty array registers no browser events, so the cell only displays.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.cell.client.AbstractSafeHtmlCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.text.shared.AbstractSafeHtmlRenderer;
import com.zaldarex.server.container.shared.utils.Function;

/**
 * Cell to show log filter item.
 */
public final class LogFilterItemCell extends AbstractSafeHtmlCell<LogFilterItem> {

    LogFilterItemCell() {
        super(new AbstractSafeHtmlRenderer<LogFilterItem>() {
            @Override
            public SafeHtml render(LogFilterItem value) {
                return SafeHtmlUtils.fromString(value.getName());
            }
        }, new String[0]);
    }

    LogFilterItemCell(final Function<String, String> renderer) {
        super(new AbstractSafeHtmlRenderer<LogFilterItem>() {
            @Override
            public SafeHtml render(LogFilterItem value) {
                String name = value.getName();
                // The function works on the raw name and its output is escaped on the next line,
                // so it may return any plain text.
                String displayValue = renderer.apply(name);
                return SafeHtmlUtils.fromString(displayValue);
            }
        }, new String[0]);
    }

    @Override
    protected void render(Cell.Context context, SafeHtml data, SafeHtmlBuilder sb) {
        // The data was already escaped by the renderer, so it is appended unchanged.
        sb.append(data);
    }
}
