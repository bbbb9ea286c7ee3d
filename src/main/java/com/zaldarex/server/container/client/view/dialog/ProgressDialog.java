/*
 * Modal dialog without buttons that shows a progress message, either given at construction or
 * built from the localised starting or stopping text for a named stub.
 */
package com.zaldarex.server.container.client.view.dialog;

import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.Hideable;
import com.zaldarex.server.container.client.nls.GHMessages;

public class ProgressDialog extends CloseOnNavigateDialog implements Hideable {

  interface ProgressDialogUiBinder extends UiBinder<Widget, ProgressDialog> {
  }

  private static ProgressDialogUiBinder uiBinder = GWT.create(ProgressDialogUiBinder.class);

  private static final GHMessages ghMessages = GWT.create(GHMessages.class);

  @UiField
  Label text;

  public ProgressDialog() {
    setWidget(uiBinder.createAndBindUi(this));
    setAnimationEnabled(false);
    setModal(true);
    setText(ghMessages.progressDialog_inProgress());
    // The glass covers the page behind the dialog, so nothing there can be clicked while it shows.
    this.setGlassEnabled(true);
    addStyleName(Client.getResources().zIndexStyle().loadingDialog());
    Roles.getDialogRole().set(this.getElement());
  }

  public ProgressDialog(String msg) {
    this();
    text.setText(msg);
  }

  public void setStubName(String name) {
    text.setText(ghMessages.progressDialog_startingInfo(name));
  }

  public void setStoppingStubName(String name) {
    text.setText(ghMessages.progressDialog_stopInfo(name));
  }

  @Override
  public void show() {
    super.show();
  }

  /**
   * No buttons are ever added, so there is no last focusable widget to report.
   */
  @Override
  public Widget getLastFocusableWidget() {
    return null;
  }

}
