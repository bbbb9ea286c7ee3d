/*
 * Modal dialog that edits a stub's response-time range. It preloads the widget from the stub's
 * current ResponseTime if one is set. On Ok, an invalid range shows an alert and keeps the dialog
 * open; a valid one is passed with the stub to the callback and the dialog closes.
 */
package com.zaldarex.server.vie.client.view.dialog.responsetime;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.container.client.view.dialog.AlertDialog;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.widget.ResponseTimeWidget;

public class ChangeResponseTimeDialog extends AbstractDialog implements ClickHandler {

    private static final Binder binder = GWT.create(Binder.class);

    @UiField
    ResponseTimeWidget responseTimeWidget;

    @UiField
    Style style;

    private final ChangeResponseTimeDialogCallback callback;

    private final StubInstance stub;

    public ChangeResponseTimeDialog(final StubInstance stub, final ChangeResponseTimeDialogCallback callback) {
        super("Change response time");
        this.stub = stub;
        this.callback = callback;

        final Button okButton = new Button("Ok");
        okButton.addClickHandler(this);
        addButton(okButton);
        showCloseButton("Cancel");

        // Binding injects responseTimeWidget and style, so it has to run before the lines below
        // use them.
        setWidget(binder.createAndBindUi(this));
        setWidth("500px");

        responseTimeWidget.addStyleName(style.responseTimeBottomPadding());

        final ResponseTime responseTime = stub.getResponseTime();
        // Without an existing response time, the widget keeps its own defaults.
        if (responseTime != null) {
            responseTimeWidget.setMinResponseTime(responseTime.getMin());
            responseTimeWidget.setMaxResponseTime(responseTime.getMax());
            responseTimeWidget.setResponseType(responseTime.getType());
        }
    }

    @Override
    public void onClick(final ClickEvent event) {
        final ResponseTime responseTime = responseTimeWidget.getResponseTime();
        // Validity is decided by ResponseTime.isValid; the alert text says the maximum must exceed
        // the minimum.
        if (!responseTime.isValid()) {
            new AlertDialog("Invalid configuration", "The maximum response time must be greater than the "
                    + "minimum response time");
        } else {
            // The dialog closes only once the callback has received the change; with a null
            // callback, Ok leaves it open.
            if (callback != null) {
                callback.changeResponseTime(stub, responseTime);
                hide();
            }
        }
    }

    interface Binder extends UiBinder<Widget, ChangeResponseTimeDialog> {
        // empty
    }

    interface Style extends CssResource {
        String responseTimeBottomPadding();
    }
}
