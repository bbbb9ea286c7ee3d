package com.zaldarex.server.container.client.widget;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Sub-class of {@link TabLayoutPanel} which provides increased accessibilty, by
 * wrapping a {@link FocusPanel} around the tabs, and capturing keyboard events.
 */
public class RtcpTabLayoutPanel extends TabLayoutPanel {

   /**
    * Constructs a new TabLayoutPanel with the specified {@link Style.Unit}.
    *
    * @param barHeight the height of the bar, in the specified units
    * @param barUnit the {@link Style.Unit} to be used
    */
   public RtcpTabLayoutPanel(double barHeight, Style.Unit barUnit) {
      super(barHeight, barUnit);
   }

   @Override
   public void insert(final Widget child, Widget tab, int beforeIndex) {
      // Make the tab focusable, so it receives key events
      FocusPanel focusableTab = new FocusPanel(tab);
      // The wrapping FocusPanel is what lets the tab take focus and receive key events.
      focusableTab.addKeyDownHandler(new KeyDownHandler() {

         @Override
         public void onKeyDown(KeyDownEvent event) {
            onKeyDownOnTab(child, event);
         }
      });
      super.insert(child, focusableTab, beforeIndex);
   }

   /**
    * Enter or Space selects this tab, and the arrow keys move to the neighbouring tab with
    * wrap-around. With 3 tabs, Left on index 0 selects 2 and Right on index 2 selects 0.
    */
   private void onKeyDownOnTab(Widget tabContent, KeyDownEvent event) {
      boolean changedSelection = false;
      switch (event.getNativeKeyCode()) {
         case KeyCodes.KEY_ENTER:
         case KeyCodes.KEY_SPACE:
            selectTab(tabContent);
            changedSelection = true;
            break;
         case KeyCodes.KEY_LEFT:
         case KeyCodes.KEY_UP:
            // An index of -1 also satisfies the check below and wraps to the last tab.
            int currentIndex = getWidgetIndex(tabContent);
            if (currentIndex <= 0) {
               // Wrap around to the last tab
               int lastIndex = getWidgetCount() - 1;
               selectTab(lastIndex);
            } else {
               selectTab(currentIndex - 1);
            }
            changedSelection = true;
            break;
         case KeyCodes.KEY_RIGHT:
         case KeyCodes.KEY_DOWN:
            currentIndex = getWidgetIndex(tabContent);
            if (currentIndex >= getWidgetCount() - 1) {
               // Wrap around to the first tab
               selectTab(0);
            } else {
               selectTab(currentIndex + 1);
            }
            changedSelection = true;
            break;
      }
      if (changedSelection) {
         // Focus follows the selection so later keys go to the newly selected tab. preventDefault
         // stops the browser acting on the key as well, such as scrolling on the arrow keys.
         getTabWidget(getSelectedIndex()).getElement().focus();
         event.preventDefault();
      }
   }
}
