package com.zaldarex.server.container.client.widget;

import com.google.gwt.cell.client.TextCell;
import com.google.gwt.safehtml.shared.SafeHtml;

/**
 * Column which creates a space at the end of the row to accomodate a vertical scroll bar.
 * 
 * @param <T> the type of object which represents a row in the table.
 */
public class ScrollBarPlaceholderColumn<T> extends RtcpColumn<T, String> {

   public ScrollBarPlaceholderColumn() {
      // The width is set aside for the scroll bar, and each row shows empty text.
      super(new TextCell(), ColumnWidth.VERTICAL_SCROLL_BAR);
   }

   @Override
   public SafeHtml getHeader() {
      // No header content for this column.
      return null;
   }

   @Override
   public String getValue(T object) {
      return "";
   }

}
