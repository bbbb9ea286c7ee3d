/*
 * Builds an About dialog that shows the product image and a build line, and centers itself, so
 * constructing it is enough to display it.
 */
package com.zaldarex.server.container.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.shared.Version;

/**
 * Shows the product banner and the server's build; it opens itself.
 */
public class AboutDialog extends AbstractDialog {

  private static final GHMessages ghMessages = GWT.create(GHMessages.class);

  public AboutDialog(final Version version) {
    super(ghMessages.mainWindow_about());
    final FlowPanel panel = new FlowPanel();
    panel.add(new Image(Client.getResources().aboutDialog()));
    // A null version leaves only the build label and a trailing space; otherwise the release and
    // the revision follow, separated by a space.
    panel.add(new Label(ghMessages.aboutDialog_buildID() + " " + (version == null ? "" : version.getRelease() + " " + version.getRevision())));
    add(panel);
    showCloseButton(ghMessages.aboutDialog_close());
    center();
  }
}
