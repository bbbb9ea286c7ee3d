package com.zaldarex.server.container.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Holds a row wider than the space it gets; arrow buttons appear while the row does not fit and
 * scroll it sideways.
 */
public class HorizontalScroller extends ResizeComposite {

  interface Binder extends UiBinder<Widget, HorizontalScroller> {
  }

  private static final Binder binder = GWT.create(Binder.class);
  private static final int SCROLL_STEP = 100;

  @UiField
  ScrollPanel scrollPanel;

  @UiField
  Button scrollLeft;

  @UiField
  Button scrollRight;

  public HorizontalScroller() {
    initWidget(binder.createAndBindUi(this));
  }

  /**
   * The row that scrolls.
   */
  @UiChild(tagname = "content", limit = 1)
  public void setContent(final Widget content) {
    scrollPanel.setWidget(content);
  }

  /**
   * Shows the arrows only while the content is wider than the visible part.
   */
  @Override
  public void onResize() {
    super.onResize();
    final boolean overflow = scrollPanel.getMaximumHorizontalScrollPosition() > 0;
    scrollLeft.setVisible(overflow);
    scrollRight.setVisible(overflow);
  }

  @UiHandler("scrollLeft")
  void onScrollLeft(final ClickEvent event) {
    scrollPanel.setHorizontalScrollPosition(Math.max(0, scrollPanel.getHorizontalScrollPosition() - SCROLL_STEP));
  }

  @UiHandler("scrollRight")
  void onScrollRight(final ClickEvent event) {
    scrollPanel.setHorizontalScrollPosition(Math.min(scrollPanel.getMaximumHorizontalScrollPosition(),
        scrollPanel.getHorizontalScrollPosition() + SCROLL_STEP));
  }
}
