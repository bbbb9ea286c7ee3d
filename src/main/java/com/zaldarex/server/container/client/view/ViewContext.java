/*
 * Implements the view context with real dialogs and the main window's button bar. Alerts are
 * tracked in one field, so a new alert first closes the previous one. Progress and confirm dialogs
 * are created fresh for each call and not kept. Button calls go straight to the window's
 * ButtonBarWidget.
 */
package com.zaldarex.server.container.client.view;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ToggleButton;
import com.zaldarex.server.container.client.Hideable;
import com.zaldarex.server.container.client.view.dialog.AlertDialog;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;

/**
 * View context backed by dialogs and the main window's button bar.
 */
public class ViewContext implements IViewContext {
    private final IMainWindow mainWindow;
    /**
     * The alert currently open, or null; only the latest one is kept.
     */
    private AlertDialog alertDialog;

    public ViewContext(final IMainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void alert(final String caption, final String message) {
        // Closing the previous alert first keeps only one alert on screen and lets clearAlert
        // reach the newest one.
        clearAlert();
        alertDialog = new AlertDialog(caption, message);
        alertDialog.center();
    }

    @Override
    public void clearAlert() {
        if (alertDialog != null) {
            alertDialog.hide();
            alertDialog = null;
        }
    }

    @Override
    public Hideable showProgressDialog() {
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.center();
        // The caller closes the progress dialog through the returned Hideable; this class keeps no
        // reference to it.
        return progressDialog;
    }

    @Override
    public void confirm(final String message, final ConfirmDialog.ResponseCallback callback) {
        new ConfirmDialog(message, callback).center();
    }

    @Override
    public Button addButton(final String text, final ClickHandler clickHandler) {
        return mainWindow.getButtonBar().addButton(text, clickHandler);
    }

    @Override
    public ToggleButton addToggleButton(final String text, final ClickHandler clickHandler) {
        return mainWindow.getButtonBar().addToggleButton(text, clickHandler);
    }

    @Override
    public void removeAllButtons() {
        mainWindow.getButtonBar().removeAllButtons();
    }
}
