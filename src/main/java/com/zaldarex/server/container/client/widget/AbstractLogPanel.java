/*
 * Composite whose root is a LogWidget built from the session context. Every single-child operation
 * and each resize call is forwarded to that LogWidget, so subclasses place their content inside
 * it.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;

public abstract class AbstractLogPanel extends ResizeComposite implements HasOneWidget {
	private final LogWidget logWidget;

	public AbstractLogPanel(final IClientSessionContext clientSessionContext) {
		logWidget = new LogWidget(clientSessionContext);
		// super is used here to skip the override below, which would otherwise forward the
		// LogWidget into itself.
		super.initWidget(logWidget);
	}

	@Override
	protected void initWidget(final Widget widget) {
		// Overridden so a subclass's initWidget call puts its widget inside the LogWidget instead
		// of replacing the root set in the constructor.
		setWidget(widget);
	}

	@Override
	public void setWidget(final IsWidget w) {
		logWidget.setWidget(w);
	}

	@Override
	public void setWidget(final Widget w) {
		logWidget.setWidget(w);
	}

	@Override
	public Widget getWidget() {
		return logWidget.getWidget();
	}

	protected LogWidget getLogWidget() {
		return logWidget;
	}

	@Override
	public void onResize() {
		logWidget.onResize();
	}

}
