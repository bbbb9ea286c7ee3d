/*
 * List cell that shows a descriptor as its escaped long display name, which can include the URL. A
 * null descriptor leaves the cell blank.
 */
package com.zaldarex.server.container.client.widget.resultsdb;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

/**
 * Shows a descriptor by its long display name.
 */
public class ResultsDatabaseDescriptorNameCell extends AbstractCell<ResultsDatabaseDescriptor> {
    @Override
    public void render(final Context context, final ResultsDatabaseDescriptor value, final SafeHtmlBuilder sb) {
        if (value != null) {
            sb.appendEscaped(value.getLongDisplayName());
        }
    }
}
