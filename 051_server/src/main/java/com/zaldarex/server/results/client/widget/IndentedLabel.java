/*
 * Wraps a text label or an HTML fragment in nested panels, each styled with the indentOneLevel
 * class, so the content sits indented by that many levels inside the UiBinder-defined container.
 */
package com.zaldarex.server.results.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class IndentedLabel extends Composite {
	
	interface Binder extends UiBinder<Widget, IndentedLabel> {}
	
	private static final Binder binder = GWT.create(Binder.class);

	public IndentedLabel(String text, int indentLevel) {
		this(new Label(text), indentLevel);
	}
	
	public IndentedLabel(SafeHtml cellValue, int indentLevel) {
		this(new HTMLPanel(cellValue), indentLevel);
	}
	
	@UiField Style style;
	
	@UiField SimplePanel container;
	
	/**
	 * Both public constructors funnel here, and the UI must be bound first so that style and
	 * container are injected before they are used.
	 */
	private IndentedLabel(Widget widget, int indentLevel){
		initWidget(binder.createAndBindUi(this));
		
		// Each pass wraps the current widget in a new panel, so an indentLevel of 2 gives
		// panel(panel(widget)). A level of zero or below adds no wrapping.
		for (int i=0; i<indentLevel; i++){
			SimplePanel indentOneLevelPanel = new SimplePanel(widget);
			indentOneLevelPanel.addStyleName(style.indentOneLevel());
			widget = indentOneLevelPanel;
		}
		
		container.setWidget(widget);
	}

	public static interface Style extends CssResource {
		String indentOneLevel();
	}
}
