/*
 * Adapts a pair of a translucency flag and a value into the styled pair that a CssDecoratorCell
 * wraps around the given cell, using opacity 0.7 when the flag is true and an empty style when it
 * is false.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;
import com.zaldarex.server.container.client.widget.celltable.AdapterCell;
import com.zaldarex.server.container.shared.tuple.Pair;

/** This cell makes itself translucent if the wrapped value holds true */
public class TranslucentCell<C> extends AdapterCell<Pair<Boolean, C>, Pair<SafeStyles, C>> {

    protected TranslucentCell(final Cell<? super C> cell) {
	super(new CssDecoratorCell<C>(cell));
	setRenderNullValues(false);
    }

    @Override
    protected Pair<SafeStyles, C> getValue(final Context context, final Pair<Boolean, C> cellValue) {
	// A null pair or a null flag returns null, unlike IndentCell, which always builds a pair;
	// SatisfiedByColumn relies on this by passing a null flag for component rows.
	if (cellValue == null || cellValue.getFirst() == null) {
	    return null;
	}
	SafeStyles style = null;
	if (cellValue.getFirst()) {
	    style = SafeStylesUtils.fromTrustedString("opacity: 0.7;");
	} else {
	    style = SafeStylesUtils.fromTrustedString("");
	}
	final C decoratedValue = cellValue == null ? null : cellValue.getSecond();
	return new Pair<SafeStyles, C>(style, decoratedValue);
    }
}
