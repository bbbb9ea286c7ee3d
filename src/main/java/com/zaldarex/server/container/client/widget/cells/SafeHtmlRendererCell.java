/*
 * Cell that turns each value into HTML with the given SafeHtmlRenderer, through the base class,
 * and appends the result.
 */
package com.zaldarex.server.container.client.widget.cells;

import com.google.gwt.cell.client.AbstractSafeHtmlCell;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.text.shared.SafeHtmlRenderer;

/**
 * Cell that draws its value with a SafeHtmlRenderer.
 */
public class SafeHtmlRendererCell<T> extends AbstractSafeHtmlCell<T> {

    public SafeHtmlRendererCell(final SafeHtmlRenderer<T> renderer) {
        super(renderer);
    }

    @Override
    protected void render(final Context context, final SafeHtml data, final SafeHtmlBuilder sb) {
        // The base class passes null when the row value is null, and in that case nothing is
        // appended.
        if (data != null) {
            sb.append(data);
        }
    }
}
