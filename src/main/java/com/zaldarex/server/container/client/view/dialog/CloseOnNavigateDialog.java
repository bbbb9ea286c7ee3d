package com.zaldarex.server.container.client.view.dialog;

import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Widget;

/**
 * Dialog that closes when the user navigates to another page. It joins the
 * DialogNavigationCloseController each time it is opened.
 */
public abstract class CloseOnNavigateDialog extends DialogBox {

  public CloseOnNavigateDialog() {
    super();
  }

  public CloseOnNavigateDialog(final boolean autoHide, final boolean modal) {
    super(autoHide, modal);
  }

  @Override
  public void show() {
    final boolean wasShowing = isShowing();
    super.show();
    if (!wasShowing) {
      DialogNavigationCloseController.registerDialog(this);
    }
  }

  /**
   * Receives the focus when a dialog opened over this one closes.
   */
  public Widget getFirstFocusableWidget() {
    return this;
  }

  /**
   * Tab on this widget moves the focus back to the first focusable widget; null if none.
   */
  public Widget getLastFocusableWidget() {
    return null;
  }
}
