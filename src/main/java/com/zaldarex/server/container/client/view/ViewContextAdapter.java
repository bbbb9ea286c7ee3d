/*
 * Decorator over another IViewContext: each method forwards the call and returns the delegate's
 * result unchanged. A subclass can therefore override a single behaviour, such as button handling,
 * while alerts, progress and confirmation still reach the wrapped context.
 */
package com.zaldarex.server.container.client.view;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.ToggleButton;
import com.zaldarex.server.container.client.Hideable;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;

/**
 * Passes every call on to another view context; subclasses override what they handle themselves.
 */
public class ViewContextAdapter implements IViewContext {
    /**
     * The wrapped context, fixed at construction, which receives every call a subclass does not
     * override.
     */
    private final IViewContext delegate;

    public ViewContextAdapter(final IViewContext delegate) {
        this.delegate = delegate;
    }

    @Override
    public void alert(final String caption, final String message) {
        delegate.alert(caption, message);
    }

    @Override
    public void clearAlert() {
        delegate.clearAlert();
    }

    @Override
    public Hideable showProgressDialog() {
        // Returns the delegate's handle, so hiding it closes the dialog the delegate opened.
        return delegate.showProgressDialog();
    }

    @Override
    public void confirm(final String message, final ConfirmDialog.ResponseCallback callback) {
        delegate.confirm(message, callback);
    }

    @Override
    public Button addButton(final String text, final ClickHandler clickHandler) {
        return delegate.addButton(text, clickHandler);
    }

    @Override
    public ToggleButton addToggleButton(final String text, final ClickHandler clickHandler) {
        return delegate.addToggleButton(text, clickHandler);
    }

    @Override
    public void removeAllButtons() {
        delegate.removeAllButtons();
    }
}
