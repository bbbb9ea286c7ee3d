/*
 * List cell that shows a driver as its escaped toString text and leaves the cell blank for null.
 */
package com.zaldarex.server.container.client.widget.resultsdb;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.container.shared.datamodel.DatabaseDriver;

/**
 * Shows a database driver by its display text.
 */
public class DatabaseDriverCell extends AbstractCell<DatabaseDriver> {
    @Override
    public void render(final Context context, final DatabaseDriver value, final SafeHtmlBuilder sb) {
        if (value != null) {
            // Escaping stops markup characters in the text from being read as HTML.
            sb.appendEscaped(value.toString());
        }
    }
}
