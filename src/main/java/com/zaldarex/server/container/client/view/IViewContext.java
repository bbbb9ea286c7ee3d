package com.zaldarex.server.container.client.view;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ToggleButton;
import com.zaldarex.server.container.client.Hideable;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;

/**
 * What a screen may do outside its own widget: messages, progress, confirmation and the buttons of
 * the main window's button bar.
 */
public interface IViewContext {
    void alert(String caption, String message);

    void clearAlert();

    Hideable showProgressDialog();

    void confirm(String message, ConfirmDialog.ResponseCallback callback);

    Button addButton(String text, ClickHandler clickHandler);

    ToggleButton addToggleButton(String text, ClickHandler clickHandler);

    void removeAllButtons();
}
