/*
 * Builds a modal yes/no dialog under an "are you sure" caption; either button hides the dialog
 * first and then calls the matching callback method. It does not center itself, so
 * ViewContext.confirm and AuditLogPanel center it after construction.
 */
package com.zaldarex.server.container.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Label;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.nls.GHMessages;

/**
 * Asks a yes/no question; the callback hears the answer after the dialog has closed.
 */
public class ConfirmDialog extends AbstractDialog {

  private static final GHMessages ghMessages = GWT.create(GHMessages.class);

  public interface ResponseCallback {
    void ok();

    void cancel();
  }

  public ConfirmDialog(final String message, final ResponseCallback callback) {
    super(ghMessages.confirmDialog_areYouSure());
    final Label label = new Label(message);
    label.addStyleName(Client.getResources().style().questionMarkLargeInMargin());
    add(label);
    final Button yes = new Button(ghMessages.confirmDialog_yes(), new ClickHandler() {
      @Override
      public void onClick(final ClickEvent event) {
        // Yes leaves the cancelled flag untouched, so isCancelled stays false after a yes answer.
        hide();
        callback.ok();
      }
    });
    final Button no = new Button(ghMessages.confirmDialog_no(), new ClickHandler() {
      @Override
      public void onClick(final ClickEvent event) {
        // Marks the dialog cancelled, so isCancelled reports a no answer the same way it reports
        // the base class's cancel button.
        cancelled = true;
        hide();
        callback.cancel();
      }
    });
    addButton(yes);
    addButton(no);
  }
}
