/*
 * Converts a flag-and-value pair into a style-and-value pair, so that a wrapped cell can be drawn
 * with an opacity style taken from the value itself.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;
import com.zaldarex.server.container.client.widget.celltable.AdapterCell;
import com.zaldarex.server.container.shared.tuple.Pair;

public class TranslucentCell<C>
    extends
    AdapterCell<Pair<Boolean, C>, Pair<SafeStyles, C>> {

  protected TranslucentCell(Cell<? super C> cell) {
    // The wrapped cell reads its styles from the pair produced by getValue, and rendering of null
    // values is switched off.
    super(CssDecoratorCell.sourceStylesFromValue(cell));
    setRenderNullValues(false);
  }

  @Override
  protected Pair<SafeStyles, C> getValue(com.google.gwt.cell.client.Cell.Context context, Pair<Boolean, C> value) {
    // A null flag means the row has nothing to show, so no value is passed on.
    if ((value == null) || (value.getFirst() == null)) {
      return null;
    } else {
      SafeStyles style;
      // True gives opacity 0.7. False gives an empty style, so the value is drawn at full opacity.
      if (value.getFirst()) {
        style = SafeStylesUtils.fromTrustedString("opacity: 0.7;");
      } else {
        style = SafeStylesUtils.fromTrustedString("");
      }
      final C decoratedValue = value == null ? null : value.getSecond();
      return new Pair<SafeStyles, C>(style, decoratedValue);
    }
  }

}
