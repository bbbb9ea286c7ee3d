/*
 * Renders an ordered list of breadcrumbs into a horizontal panel bound from a UiBinder template,
 * and each setBreadcrumbs call rebuilds that panel from scratch. Crumbs that carry a place become
 * clickable and navigate through the client's place controller, crumbs without one become plain
 * labels, and a ">" separator sits between neighbouring crumbs.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.place.shared.Place;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.place.BreadcrumbPlace;

import java.util.List;

public class BreadcrumbWidget extends Composite implements IsWidget {

	@UiField
	HorizontalPanel breadcrumbPanel;

	interface BreadcrumbWidgetUiBinder extends UiBinder<Widget, BreadcrumbWidget> { }

	private static BreadcrumbWidgetUiBinder uiBinder = GWT.create(BreadcrumbWidgetUiBinder.class);


	public BreadcrumbWidget() {
		super();
		initWidget(uiBinder.createAndBindUi(this));
	}

	public void setBreadcrumbs(final List<BreadCrumb> breadcrumbs) {
		// Clearing first makes each call replace the previous trail instead of appending to it,
		// and an empty list leaves the panel empty.
		breadcrumbPanel.clear();
		boolean first = true;
		for (final BreadCrumb crumb : breadcrumbs) {
			// Add arrow ahead of each crumb but the first one
			if (first) {
				first = false;
			} else {
				final Label arrowLabel = new Label();
				// Set as inner HTML so the non-breaking-space entities render as spaces that the
				// browser keeps around the ">" separator.
				arrowLabel.getElement().setInnerHTML("&nbsp;>&nbsp;");
				breadcrumbPanel.add(arrowLabel);
			}
			if (crumb.getPlace() != null) {
				final SafeHtmlBuilder builder = new SafeHtmlBuilder();
				// The display text is escaped, so any markup in a crumb's name shows up as literal
				// text.
				final SafeHtml text = builder.appendEscaped(crumb.getDisplayText()).toSafeHtml();
				final A link = new A(crumb.getPlace(), text);
				link.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(final ClickEvent event) {
						// Cancelling the default action leaves navigation entirely to the place
						// controller call below.
						event.preventDefault();
						final Place place = crumb.getPlace();
						// Only BreadcrumbPlace instances are flagged for forced reload before
						// navigating, and other place types are passed on unchanged.
						if (place instanceof BreadcrumbPlace) {
							((BreadcrumbPlace) place).setForceReload(true);
						}
						Client.getPlaceController().goTo(place);
					}
				});
				breadcrumbPanel.add(link);
			} else {
				final Label crumbLabel = new Label(crumb.getDisplayText());
				// Turning off word wrap keeps a multi-word crumb on one line inside the horizontal
				// panel.
				crumbLabel.setWordWrap(false);
				breadcrumbPanel.add(crumbLabel);
			}
		}
	}

}
