/*
 * Builds the dialog for an unsupported browser. It names the user agent in a warning text and
 * offers Ignore, which closes the dialog and then calls the callback, plus a close button that
 * calls nothing. Unlike AboutDialog it does not center itself, so the caller must show it.
 */
package com.zaldarex.server.container.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.nls.GHMessages;

/**
 * Tells the user the browser is too old; ignore carries on loading anyway.
 */
public class BrowserVersionErrorDialog extends AbstractDialog {

  private static final GHMessages ghMessages = GWT.create(GHMessages.class);

  public interface IgnoreCallback {
    void ignore();
  }

  public BrowserVersionErrorDialog(final String userAgent, final IgnoreCallback callback) {
    super(ghMessages.browserVersionErrorDialog_unsupportedBrowser());
    final FlowPanel panel = new FlowPanel();
    final Label text = new Label(ghMessages.browserVersionErrorDialog_browserSupported(userAgent));
    text.addStyleName(Client.getResources().style().warningIconInMargin());
    panel.add(text);
    add(panel);
    addButton(new Button(ghMessages.browserVersionErrorDialog_ignore(), new ClickHandler() {
      @Override
      public void onClick(final ClickEvent event) {
        // The dialog is hidden before the callback runs, so whatever the callback shows is not
        // covered by this modal box.
        hide();
        callback.ignore();
      }
    }));
    showCloseButton(ghMessages.browserVersionErrorDialog_close());
  }
}
