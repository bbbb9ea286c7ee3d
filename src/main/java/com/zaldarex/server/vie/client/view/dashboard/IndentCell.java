/*
 * Turns a flag-and-value pair into a style-and-value pair: true gives a 20px left margin, false or
 * null gives an empty style. The value reaches the delegate through
 * CssDecoratorCell.sourceStylesFromValue.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;
import com.zaldarex.server.container.client.widget.celltable.AdapterCell;
import com.zaldarex.server.container.shared.tuple.Pair;

public class IndentCell<C> extends AdapterCell<Pair<Boolean, C>, Pair<SafeStyles, C>> {

	public IndentCell(Cell<? super C> delegate) {
		super(CssDecoratorCell.sourceStylesFromValue(delegate));
	}

	@Override
	protected Pair<SafeStyles, C> getValue(Context context, Pair<Boolean, C> value) {
		SafeStyles style;
		// A null Boolean counts as false, so unboxing never meets null.
		if (value != null && value.getFirst() != null && value.getFirst()) {
			style = SafeStylesUtils.fromTrustedString("margin-left: 20px;");
		} else {
			style = SafeStylesUtils.fromTrustedString("");
		}
		C decoratedValue = value == null ? null : value.getSecond();
		return new Pair<>(style, decoratedValue);
	}
}
