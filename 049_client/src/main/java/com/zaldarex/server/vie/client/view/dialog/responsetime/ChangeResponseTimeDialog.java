/*
 * Shows a dialog for editing a stub's response time. The constructor binds the UiBinder template,
 * adds an Ok button and a Cancel close button, and preloads the response time widget from the
 * stub. Pressing Ok reads the widget's current values and passes the stub and the new response
 * time to the callback.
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
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.widget.ResponseTimeWidget;

public class ChangeResponseTimeDialog extends AbstractDialog implements ClickHandler {

	interface Style extends CssResource {
		String responseTimeBottomPadding();
	}

	interface Binder extends UiBinder<Widget, ChangeResponseTimeDialog> {
	}

	private static final Binder binder = GWT.create(Binder.class);

	@UiField
	ResponseTimeWidget responseTimeWidget;

	@UiField
	Style style;

	private final ChangeResponseTimeDialogCallback callback;

	private final StubInstance stub;

	public ChangeResponseTimeDialog(StubInstance stub, ChangeResponseTimeDialogCallback callback) {
		super("Change response time");
		this.stub = stub;
		this.callback = callback;

		Button okButton = new Button("Ok");
		okButton.addClickHandler(this);
		addButton(okButton);

		showCloseButton("Cancel");

		// The template must be bound before the @UiField widget and style are used on the
		// following lines, because they stay null until createAndBindUi fills them.
		setWidget(binder.createAndBindUi(this));
		setWidth("500px");

		responseTimeWidget.addStyleName(style.responseTimeBottomPadding());
		ResponseTime responseTime = stub.getResponseTime();
		// With no stored response time, the widget keeps its template defaults.
		if (responseTime != null) {
			responseTimeWidget.setMinResponseTime(responseTime.getMin());
			responseTimeWidget.setMaxResponseTime(responseTime.getMax());
			responseTimeWidget.setResponseType(responseTime.getType());
		}
	}

	@Override
	public void onClick(ClickEvent event) {
		ResponseTime responseTime = responseTimeWidget.getResponseTime();
		// With a null callback the click does nothing and the dialog stays open; hide only runs
		// after the change has been handed to the callback.
		if (callback != null) {
			callback.changeResponseTime(stub, responseTime);
			hide();
		}
	}
}
