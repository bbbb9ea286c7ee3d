/*
 * Lays out a dialog's content above a row of buttons in one of two modes held in a deck:
 * content-sized, where both panels flow in a plain panel, and absolute, where a dock layout pins
 * the buttons to the bottom of a fixed-size area. The height and size setters switch to absolute
 * mode by moving the shared content and button panels into the dock, and sizeToContent moves them
 * back. addButton appends buttons, takes the first focusable one as the default focused on load,
 * and keeps a Tab handler on the newest button that wraps focus to the dialog's first focusable
 * widget.
 */
package com.zaldarex.server.container.client.view.dialog;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiChild;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.widget.RtcpDockLayoutPanel;

/*
 * Implements how dialogs are displayed. We use a dock panel in order for the button panel to stick
 * to the bottom of the dialog.
 * 
 */
public class DialogLayoutPanel extends Composite {

  interface Binder extends UiBinder<Widget, DialogLayoutPanel> {
  }

  private static Binder uiBinder = GWT.create(Binder.class);

  @UiField
  SimplePanel contentPanel;

  @UiField
  FlowPanel buttonPanel;

  @UiField
  DeckPanel deck;

  @UiField
  RtcpDockLayoutPanel absoluteDockPanel;

  @UiField
  FlowPanel contentSizedPanel;

  @UiField
  Button closeButton;

  /**
   * Hidden by the close button and asked for its first focusable widget on Tab wrap; while null,
   * both do nothing.
   */
  private AbstractDialog dialog;
  /**
   * True after any absolute size setter and false after sizeToContent; resizeButtonPanel only acts
   * while it is true.
   */
  private boolean absoluteSizing;

  private FocusWidget defaultButton;

  private Widget lastButton;

  /**
   * Kept so the Tab handler can be removed from the previous last button when a newer one is
   * added.
   */
  private HandlerRegistration lastButtonKeyDownHandlerRegistration;

  public DialogLayoutPanel() {
    super.initWidget(uiBinder.createAndBindUi(this));
    Roles.getDialogRole().set(this.getElement());

    this.closeButton.setFocus(true);

    // default to size content
    this.deck.showWidget(0);
  }

  public DialogLayoutPanel(AbstractDialog dialog) {
    this();
    this.dialog = dialog;
  }

  public HasOneWidget getContentPanel() {
    return contentPanel;
  }

  public void setContentHeight(String height) {
    contentPanel.setHeight(height);
  }

  /**
   * A height switches to absolute mode; setWidth alone does not, and it sets both panels so the
   * width holds in either mode.
   */
  public void setHeight(String height) {
    this.absoluteDockPanel.setHeight(height);
    sizeAbsolutely();
  }

  public void setWidth(String width) {
    this.absoluteDockPanel.setWidth(width);
    this.contentSizedPanel.setWidth(width);
  }

  public void setPixelSize(int width, int height) {
    this.absoluteDockPanel.setPixelSize(width, height);
    sizeAbsolutely();
  }

  public void setSize(String width, String height) {
    this.absoluteDockPanel.setSize(width, height);
    sizeAbsolutely();
  }

  /**
   * Deck index 1 holds the dock and index 0 the content-sized panel. Clearing the dock first lets
   * the south and centre slots be added fresh on every call.
   */
  private void sizeAbsolutely() {
    this.absoluteSizing = true;
    this.deck.showWidget(1);

    this.absoluteDockPanel.clear();
    // Measured before the panel is moved, since a panel out of the page reports a height of 0 and
    // gets the 40 pixel fallback; if it was already in the dock, clear() has detached it and the
    // fallback applies.
    final int buttonHeight = calculateButtonHeight();
    this.buttonPanel.removeFromParent();
    this.absoluteDockPanel.addSouth(this.buttonPanel, buttonHeight);

    // The centre goes in last, so that the content ends above the buttons.
    this.contentPanel.removeFromParent();
    this.absoluteDockPanel.add(this.contentPanel);
  }

  public void sizeToContent() {
    this.absoluteSizing = false;
    // Does nothing if the content-sized view already shows; content goes in before buttons so the
    // buttons stay underneath.
    if (this.deck.getVisibleWidget() != 0) {
      this.deck.showWidget(0);
      this.contentPanel.removeFromParent();
      this.contentSizedPanel.add(this.contentPanel);
      this.buttonPanel.removeFromParent();
      this.contentSizedPanel.add(this.buttonPanel);
    }
  }

  /**
   * Re-adding through addButton makes the close button the last one, so it gets the Tab wrap
   * handler, and the default button if no focusable button came first.
   */
  public void showCloseButton(AbstractDialog dialog) {
    Log.debug("Showing close button");
    this.dialog = dialog;
    closeButton.setVisible(true);
    closeButton.removeFromParent(); // remove from its current position, if any, and append it at the
                                    // end
    this.addButton(closeButton);
    closeButton.setFocus(true);
  }

  public void showCloseButton(String label, AbstractDialog dialog) {
    showCloseButton(dialog);
    closeButton.setText(label);
    Log.debug("Setting close button text: " + label);
  }

  public void setCloseButtonText(String label) {
    showCloseButton(label, this.dialog);
  }

  public void focusCloseButton() {
    if (closeButton != null) {
      closeButton.setFocus(true);
    }
  }

  @UiChild(tagname = "content", limit = 1)
  public void setContent(IsWidget contentWidget) {
    this.getContentPanel().setWidget(contentWidget);
  }

  /**
   * Each call moves the Tab wrap handler to the newest button, so only the last button wraps focus
   * and Shift+Tab keeps its normal behaviour; with buttons A then B, A's handler is removed and
   * B's added.
   */
  @UiChild(tagname = "button")
  public void addButton(IsWidget buttonWidgetSource) {
    this.buttonPanel.add(buttonWidgetSource);
    if (defaultButton == null) {
      Widget button = buttonWidgetSource.asWidget();
      if (button instanceof FocusWidget) {
        Log.debug("Setting default button: " + button);
        this.defaultButton = (FocusWidget) button;
      } else {
        Log.debug("Could not set default button, as is not a FocusWidget: " + button);
      }
    }

    if (lastButtonKeyDownHandlerRegistration != null) {
      Log.debug("Removing key down handler");
      lastButtonKeyDownHandlerRegistration.removeHandler();
    }

    this.lastButton = buttonWidgetSource.asWidget();
    Log.debug("Adding key down handler to button: " + lastButton.getElement().getInnerText());
    // addHandler does not sink the DOM event, so key-down is sunk here or the handler would never
    // fire.
    lastButton.sinkEvents(Event.ONKEYDOWN);
    lastButtonKeyDownHandlerRegistration = lastButton.addHandler(new KeyDownHandler() {

      @Override
      public void onKeyDown(KeyDownEvent event) {
        if (event.getNativeKeyCode() == 9) {
          if (!event.getNativeEvent().getShiftKey()) {
            // tab on last button
            Log.debug("Tab pressed on last button");
            if (dialog != null) {
              Log.debug("Dialog exists");
              Widget firstFocusableWidget = dialog.getFirstFocusableWidget();
              if (firstFocusableWidget != null) {
                Log.debug("First focusable widget found");
                firstFocusableWidget.getElement().focus();
                event.preventDefault();
              } else {
                Log.debug("No first focusable widget");
              }
            } else {
              Log.debug("No dialog set");
            }
          }
        }
      }
    }, KeyDownEvent.getType());

    // A new button can change the row's height, so in absolute mode the dock's south slot is
    // resized to match.
    this.resizeButtonPanel();
  }

  public void resizeButtonPanel() {
    if (absoluteSizing) {
      this.absoluteDockPanel.setWidgetSize(buttonPanel, calculateButtonHeight());
    }
  }

  /**
   * For example, a row holding one hidden button gets 1 pixel, and a row of two buttons not yet
   * laid out measures 0 and gets 40.
   */
  private int calculateButtonHeight() {
    int buttonHeight;
    if (buttonPanel.getWidgetCount() == 1 && !closeButton.isVisible()) {
      // only the hidden close button - keep the button panel minimal
      buttonHeight = 1;
    } else {
      buttonHeight = buttonPanel.getOffsetHeight();
      if (buttonHeight == 0) {
        buttonHeight = 40; // fallback height when the panel has not been measured
      }
    }
    return buttonHeight;
  }

  @UiHandler("closeButton")
  public void onCloseButtonClicked(ClickEvent e) {
    if (this.dialog != null) {
      this.dialog.hide();
    }

  }

  @Override
  protected void onLoad() {
    super.onLoad();
    if (this.defaultButton != null) {
      // Deferred until the current event finishes, when the attached panel can take focus.
      Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
        @Override
        public void execute() {
          defaultButton.setFocus(true);
        }
      });
    }
  }

  public Widget getLastFocusableWidget() {
    return lastButton;
  }

}
