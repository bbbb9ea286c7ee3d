/*
 * Shows a plain-text label or an HTML fragment indented by nesting it in one styled panel per
 * indent level, inside a UiBinder-built container.
 */
package com.zaldarex.server.results.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.results.client.ResultsClient;

public class IndentedLabel extends Composite {
	
	interface Binder extends UiBinder<Widget, IndentedLabel> {
	}
	
	private static final Binder binder = GWT.create(Binder.class);
	
	@UiField SimplePanel container;

	public IndentedLabel(String text, int indentLevel) {
		this(new Label(text), indentLevel);		
	}

	public IndentedLabel(SafeHtml cellValue, int indentLevel) {
		this(new HTMLPanel(cellValue), indentLevel);		
	}

	/**
	 * Both public constructors wrap their content in a widget and delegate here. With indentLevel
	 * 2 the result is container, indent panel, indent panel, content; with zero or a negative
	 * level the loop does not run and the content goes directly into the container.
	 */
	private IndentedLabel(Widget widget, int indentLevel) {
		initWidget(binder.createAndBindUi(this));
		// wrap the widget in one styled panel per indent level
		for (int i = 0; i < indentLevel; i++) {
			SimplePanel indentOneLevelPanel = new SimplePanel(widget);
			indentOneLevelPanel.addStyleName(ResultsClient.getResources().style().indentOneLevel());
			widget = indentOneLevelPanel;
		}
		container.setWidget(widget);
	}
}
