/*
 * Adapts a pair of an indent flag and a value into the styled pair that a CssDecoratorCell wraps
 * around the given cell, adding a 20px left margin when the flag is true.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;
import com.zaldarex.server.container.client.widget.celltable.AdapterCell;
import com.zaldarex.server.container.shared.tuple.Pair;

/** This cell indents if the wrapped value holds true */
public class IndentCell<C> extends AdapterCell<Pair<Boolean, C>, Pair<SafeStyles, C>> {

    public IndentCell(final Cell<? super C> cell) {
	super(new CssDecoratorCell<C>(cell));
    }

    @Override
    protected Pair<SafeStyles, C> getValue(final Context context, final Pair<Boolean, C> cellValue) {
	SafeStyles style = null;
	// A null pair or null flag counts as false; the empty style still yields a non-null pair, so
	// the decorator wraps the content in a div either way.
	if (cellValue != null && cellValue.getFirst() != null && cellValue.getFirst()) {
	    style = SafeStylesUtils.fromTrustedString("margin-left: 20px;");
	} else {
	    style = SafeStylesUtils.fromTrustedString("");
	}
	final C decoratedValue = cellValue == null ? null : cellValue.getSecond();
	return new Pair<SafeStyles, C>(style, decoratedValue);
    }
}
