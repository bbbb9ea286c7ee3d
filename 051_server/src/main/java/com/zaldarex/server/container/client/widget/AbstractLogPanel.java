/*
 * Wraps a LogWidget as the composite's only root and forwards content, child-widget and resize
 * calls to it. Subclasses that call initWidget get their UI placed inside the log widget instead
 * of replacing it.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;

public abstract class AbstractLogPanel extends ResizeComposite implements
		HasOneWidget {
	private final LogWidget logWidget;

	public AbstractLogPanel(IClientSessionContext clientSessionContext) {
		logWidget = new LogWidget(clientSessionContext);
		// The root is set through super.initWidget because the override below sends widgets into
		// the log widget's content, which would nest the log widget inside itself.
		super.initWidget(logWidget);
	}

	/**
	 * Whatever a subclass passes to initWidget becomes the log content; the composite root stays
	 * the log widget.
	 */
	@Override
	protected void initWidget(Widget widget) {
		setWidget(widget);
	}

	/**
	 * Sets the widget of the log content.
	 */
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
