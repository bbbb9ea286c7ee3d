/*
 * Modal settings dialog whose save button hands the saving to the supplied callback and closes
 * only on success. The callback receives a result callback: ok() hides the dialog, while failed()
 * leaves it open so the user can try again.
 */
package com.zaldarex.server.container.client.view.dialog;

import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.nls.GHMessages;

public class ServerSettingsDialog extends DialogBox {

  private static final GHMessages ghMessages = GWT.create(GHMessages.class);

  private static final String SERVER_SETTINGS_DIALOG_STYLE = "serverSettingsDialog"; //$NON-NLS-1$

  interface ServerSettingsDialogUiBinder extends UiBinder<Widget, ServerSettingsDialog> {
  }

  private static ServerSettingsDialogUiBinder uiBinder = GWT.create(ServerSettingsDialogUiBinder.class);

  @UiField
  Button save;

  @UiField
  Image questionMarkImage;

  public interface SaveResultCallback {
    void ok();

    void failed();
  }

  public interface SaveSettingsCallback {
    void onSave(SaveResultCallback callback);
  }

  /**
   * Called on every click of the save button.
   */
  private final SaveSettingsCallback callback;

  public ServerSettingsDialog(SaveSettingsCallback callback) {
    this.callback = callback;
    setWidget(uiBinder.createAndBindUi(this));
    addStyleName(SERVER_SETTINGS_DIALOG_STYLE);

    setAnimationEnabled(true);
    setModal(true);
    setText(ghMessages.serverSettingsDialog_settings());
    // Each click builds a fresh result callback, so several clicks before a reply each get one,
    // and any ok() among them hides the dialog.
    save.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        ServerSettingsDialog.this.callback
            .onSave(new SaveResultCallback() {

              @Override
              public void ok() {
                ServerSettingsDialog.this.hide();
              }

              @Override
              public void failed() {
                // keep the dialog open
              }
            });
      }
    });

    Roles.getDialogRole().set(this.getElement());

    this.questionMarkImage.setAltText(ghMessages.serverSettingsDialog_questionImageAltText());
    save.setFocus(true);
  }

}
