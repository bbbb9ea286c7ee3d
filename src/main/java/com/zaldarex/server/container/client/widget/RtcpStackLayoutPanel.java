package com.zaldarex.server.container.client.widget;

import com.google.gwt.aria.client.Roles;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.layout.client.Layout;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.StackLayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;

/**
 * Sub-class of the usual {@link StackLayoutPanel} which sets a 'closed' style
 * on closed children, and attaches key handlers to the panel header so it can
 * be opened with the keyboard.
 */
public class RtcpStackLayoutPanel extends StackLayoutPanel {

   /**
    * Child that was visible after the last animate() or forceLayout(). It gets the closed style
    * once a different child takes over, and it is null until the first layout.
    */
   private Widget previouslyOpenWidget;

   /**
    * Constructs a new StackLayoutPanel with the specified {@link Style.Unit}.
    *
    * @param unit the {@link Style.Unit} to be used
    */
   public RtcpStackLayoutPanel(Style.Unit unit) {
      super(unit);
   }

   // Wraps the header in a focusable container so keyboard handlers can be added to it
   @Override
   public void insert(final Widget child, Widget header, double headerSize, int beforeIndex) {
      FlowPanel flowPanel = new FlowPanel();
      SimplePanel twistie = new SimplePanel();
      twistie.addStyleName(Client.getResources().style().stackPanelTwistie());
      flowPanel.add(twistie);
      flowPanel.add(header);
      // Tab index 0 puts the header wrapper in the keyboard tab order so it can take focus and
      // receive key events.
      flowPanel.getElement().setTabIndex(0);
      // Gives the wrapper the button role, so assistive technology announces it as something that
      // can be activated.
      Roles.getButtonRole().set(flowPanel.getElement());
      flowPanel.addDomHandler(new KeyUpHandler() {
         public void onKeyUp(KeyUpEvent event) {
            switch (event.getNativeKeyCode()) {
               case KeyCodes.KEY_ENTER:
               case KeyCodes.KEY_SPACE:
                  showWidget(child);
                  // Stops the browser from also acting on Enter or Space once the header has
                  // handled it.
                  event.preventDefault();
                  break;
            }
         }
      }, KeyUpEvent.getType());
      // Set the lazy styles, default is closed for all children
      child.addStyleName(Client.getResources().style().stackPanelChildClosed());
      super.insert(child, flowPanel, headerSize, beforeIndex);
      // Only a child that ends up as the visible one gets the open header style here. Every other
      // header starts without it.
      if (getVisibleIndex() == beforeIndex) {
         // This widget is about to be opened, set the open style
         flowPanel.addStyleName(Client.getResources().style().stackPanelHeaderOpen());
      }
   }

   @Override
   public void showWidget(int index, boolean fireEvents) {
      // The open style has to come off the old header before super.showWidget() changes which
      // widget is visible.
      setClosedClassesOnCurrentWidgetHeader();
      super.showWidget(index, fireEvents);
      // The header here is the FlowPanel wrapper built in insert(), so the open style goes on the
      // whole clickable header.
      getHeaderWidget(index).addStyleName(Client.getResources().style().stackPanelHeaderOpen());
   }

   @Override
   public void showWidget(Widget child, boolean fireEvents) {
      setClosedClassesOnCurrentWidgetHeader();
      super.showWidget(child, fireEvents);
      getHeaderWidget(child).addStyleName(Client.getResources().style().stackPanelHeaderOpen());
   }

   /**
    * Sets the header text. Our header widgets are the labels with text, or flow
    * panels with a twistie widget and labels.
    */
   public void setHeaderText(int index, String text) {
      // Headers that are not FlowPanels are left unchanged. Inside a FlowPanel every HasText child
      // gets the text, and the SimplePanel twistie is skipped because it has no text.
      Widget headerWidget = getHeaderWidget(index);
      if (headerWidget instanceof FlowPanel) {
         FlowPanel flowPanel = (FlowPanel) headerWidget;
         int widgetCount = flowPanel.getWidgetCount();
         for (int i = 0; i < widgetCount; i++) {
            Widget w = flowPanel.getWidget(i);
            if (w instanceof HasText) {
               ((HasText) w).setText(text);
            }
         }
      }
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.google.gwt.user.client.ui.StackLayoutPanel#animate(int,
    * com.google.gwt.layout.client.Layout.AnimationCallback)
    */
   @Override
   public void animate(int duration, final Layout.AnimationCallback callback) {
      // By now the visible widget is the one being opened. Its closed style is removed up front so
      // it shows while it expands.
      final Widget newOpenWidget = getVisibleWidget();
      newOpenWidget.removeStyleName(Client.getResources().style().stackPanelChildClosed());
      // The previously open child only gets the closed style once the animation
      // has completed, so we use an animation callback to do this:
      super.animate(duration, new Layout.AnimationCallback() {

         @Override
         public void onLayout(Layout.Layer layer, double progress) {
            if (callback != null) {
               callback.onLayout(layer, progress);
            }
         }

         @Override
         public void onAnimationComplete() {
            // Set the "closed" style on the previously open child.
            if (previouslyOpenWidget != null) {
               previouslyOpenWidget.addStyleName(Client.getResources().style().stackPanelChildClosed());
            }
            // Remembered so the next animation or forceLayout() can close it.
            previouslyOpenWidget = newOpenWidget;
            // Propagate.
            if (callback != null) {
               callback.onAnimationComplete();
            }
         }
      });
   }

   /**
    * Does the same style bookkeeping as animate(), but applies it at once without waiting for an
    * animation to finish.
    */
   public void forceLayout() {
      final Widget newOpenWidget = getVisibleWidget();
      newOpenWidget.removeStyleName(Client.getResources().style().stackPanelChildClosed());
      super.forceLayout();
      if (previouslyOpenWidget != null) {
          previouslyOpenWidget.addStyleName(Client.getResources().style().stackPanelChildClosed());
      }
      previouslyOpenWidget = newOpenWidget;
   }

   /**
    * Removes only the header's open style. The child's closed style is added later by animate() or
    * forceLayout().
    */
   private void setClosedClassesOnCurrentWidgetHeader() {
      Widget visibleWidget = getVisibleWidget();
      if (visibleWidget != null) {
         Widget headerWidget = getHeaderWidget(visibleWidget);
         if (headerWidget != null) {
            headerWidget.removeStyleName(Client.getResources().style().stackPanelHeaderOpen());
         }
      }
   }
}
