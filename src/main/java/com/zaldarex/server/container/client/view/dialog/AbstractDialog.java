/*
 * Base of the modal dialogs. The constructor installs a DialogLayoutPanel as the box's only
 * widget, and the overridden setWidget, add and size setters redirect to that panel so that
 * content and buttons stay inside its layout. Subclasses add content with add, and buttons with
 * addButton, showCloseButton or showCancelButton, whose flag isCancelled reports after closing.
 * Sizing to the maximum uses nine tenths of the browser window.
 */
package com.zaldarex.server.container.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.nls.GHMessages;

/**
 * Base of the application's dialogs: the content sits in a DialogLayoutPanel above a row of
 * buttons. setWidget and add put the content in; addButton appends to the button row.
 */
public abstract class AbstractDialog extends CloseOnNavigateDialog {

  private static final GHMessages ghMessages = GWT.create(GHMessages.class);
  /**
   * Share of the browser window a dialog takes when sized to the maximum.
   */
  private static final double MAX_SIZE_RATIO = 0.9;

  private final DialogLayoutPanel layoutPanel;

  /**
   * Set to true by the cancel button here and by ConfirmDialog's no button; nothing here resets it
   * to false.
   */
  protected boolean cancelled;

  public AbstractDialog() {
    this(null, false);
  }

  public AbstractDialog(final String caption) {
    this(caption, false);
  }

  public AbstractDialog(final String caption, final boolean sizedAbsolutely) {
    layoutPanel = new DialogLayoutPanel(this);
    // The super call is needed: this class's own setWidget override would hand the panel to itself
    // as content.
    super.setWidget(layoutPanel);
    // Glass dims the page behind the dialog, and modal keeps events from reaching the page while
    // the dialog is open.
    setGlassEnabled(true);
    setModal(true);
    if (caption != null) {
      setText(caption);
    }
    // Absolute sizing uses the window size at the moment of construction.
    if (sizedAbsolutely) {
      setWidthToMax();
      setHeightToMax();
    }
  }

  @Override
  public void setWidget(final Widget w) {
    // Both setWidget and add hand the widget to the layout panel's content slot instead of the
    // dialog box itself.
    layoutPanel.setContent(w);
  }

  @Override
  public void add(final Widget w) {
    layoutPanel.setContent(w);
  }

  public void addButton(final IsWidget button) {
    layoutPanel.addButton(button);
  }

  public void addButton(final Button button) {
    layoutPanel.addButton(button);
  }

  public void showCloseButton() {
    layoutPanel.showCloseButton(this);
  }

  public void showCloseButton(final String label) {
    layoutPanel.showCloseButton(label, this);
  }

  /**
   * Adds a cancel button; isCancelled() tells afterwards whether the dialog was closed with it.
   */
  public void showCancelButton() {
    final Button cancelButton = new Button(ghMessages.abstractDialog_cancel());
    cancelButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(final ClickEvent event) {
        cancelled = true;
        hide();
      }
    });
    addButton(cancelButton);
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void setWidthToMax() {
    // Example: a 1280 px wide window gives 1152 px, and the cast truncates fractions, so a 1001 px
    // window gives 900 px.
    layoutPanel.setWidth((int) (Window.getClientWidth() * MAX_SIZE_RATIO) + "px");
  }

  public void setHeightToMax() {
    layoutPanel.setHeight((int) (Window.getClientHeight() * MAX_SIZE_RATIO) + "px");
  }

  @Override
  public void setWidth(final String width) {
    // Size setters act on the layout panel, so the requested size applies to the area that holds
    // the content and buttons, not to the caption box around it.
    layoutPanel.setWidth(width);
  }

  @Override
  public void setHeight(final String height) {
    layoutPanel.setHeight(height);
  }

  @Override
  public void setPixelSize(final int width, final int height) {
    layoutPanel.setPixelSize(width, height);
  }

  @Override
  public void setSize(final String width, final String height) {
    layoutPanel.setSize(width, height);
  }

  public DialogLayoutPanel getLayoutPanel() {
    return layoutPanel;
  }

  @Override
  public Widget getLastFocusableWidget() {
    // Lets the focus handling of CloseOnNavigateDialog wrap from the layout panel's last focusable
    // widget back to the first.
    return layoutPanel.getLastFocusableWidget();
  }
}
