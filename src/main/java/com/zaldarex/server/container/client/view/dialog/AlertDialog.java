package com.zaldarex.server.container.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Label;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.nls.GHMessages;

/**
 * Shows a message with an OK button.
 */
public class AlertDialog extends AbstractDialog {

  private static final GHMessages ghMessages = GWT.create(GHMessages.class);

  public AlertDialog(final String caption, final String message) {
    super(caption);
    final Label label = new Label(message);
    label.addStyleName(Client.getResources().style().textDialog());
    add(label);
    showCloseButton(ghMessages.alertDialog_ok());
    // Shown on construction: most callers only construct it.
    center();
  }
}
