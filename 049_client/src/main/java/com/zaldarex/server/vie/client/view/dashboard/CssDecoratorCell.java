package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.container.client.widget.celltable.DecoratorCell;
import com.zaldarex.server.container.shared.tuple.Pair;

/**
 * A decorator cell for adding CSS style to a sub-cell
 * 
 */
public class CssDecoratorCell<C> extends DecoratorCell<Pair<SafeStyles, C>, C> {

    /**
     * GWT.create generates the template implementation. One instance is shared by all cells.
     */
    private static final CssDecoratorTemplates templates = GWT.create(CssDecoratorTemplates.class);

    /**
     * If the cell value is null the sub-cell rendering is used without any
     * styling
     * 
     * @param cell
     */
    public CssDecoratorCell(final Cell<? super C> cell) {
	super(cell);
    }

    @Override
    protected C getValue(final Context context, final Pair<SafeStyles, C> cellValue) {
	// A null pair gives the sub-cell a null value, so the sub-cell decides how null renders.
	return cellValue == null ? null: cellValue.getSecond();
    }

    @Override
    protected void decorate(final Context context, final Pair<SafeStyles, C> cellValue, final SafeHtml subCellRendering,
	    final SafeHtmlBuilder decoratedRendering) {
	// Without a pair there is no style to apply, so the sub-cell output is appended without a
	// wrapping div.
	if (cellValue == null) {
	    // don't render anything else
	    decoratedRendering.append(subCellRendering);
	} else {
	    // wrap the sub cell value.
	    decoratedRendering.append(templates.decorator(cellValue.getFirst(), subCellRendering));
	}
    }

    /** Template for adding a div around a rendered sub-cell */
    public interface CssDecoratorTemplates extends SafeHtmlTemplates {
	/**
	 * The style goes in as SafeStyles and the content as SafeHtml, so the template inserts both
	 * without escaping them again.
	 */
	@Template("<div style=\"{0}\">{1}</div>")
	SafeHtml decorator(SafeStyles style, SafeHtml value);
    }
}
