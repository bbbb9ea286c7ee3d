/*
 * Wraps another cell's output in a div, with a 20px left margin when the input's indent flag is
 * set. IndentCellInput pairs that flag with the value that is passed on to the wrapped cell.
 */
package com.zaldarex.server.container.client.widget.cells;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

/**
 * Draws a value with another cell, indented when the input says so.
 */
public class IndentCell<C> extends AbstractCell<IndentCell.IndentCellInput<C>> {
    private final Cell<? super C> delegate;

    public IndentCell(final Cell<? super C> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void render(final Context context, final IndentCellInput<C> value, final SafeHtmlBuilder sb) {
        // A null input writes nothing, not even the div.
        if (value == null) {
            return;
        }
        sb.appendHtmlConstant(value.indent ? "<div style=\"margin-left: 20px;\">" : "<div>");
        // The same context is passed on, so the delegate sees this cell's row and column.
        delegate.render(context, value.indentedValue, sb);
        sb.appendHtmlConstant("</div>");
    }

    /**
     * A value and whether it is indented.
     */
    public static class IndentCellInput<C> {
        public final boolean indent;
        public final C indentedValue;

        public IndentCellInput(final boolean indent, final C indentedValue) {
            this.indent = indent;
            this.indentedValue = indentedValue;
        }
    }
}
