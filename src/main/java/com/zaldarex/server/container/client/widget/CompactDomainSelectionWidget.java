/*
 * Provides a domain picker kept in step with the client session context. The drop-down is created
 * before binding, then the widget subscribes on the session's event bus to changes in the
 * available domains and in the current domain. Each handler is run once straight after it is
 * registered, so the widget starts filled and selected. A user's choice is written back to the
 * session, and a session change moves the selection. When no domains exist, a disabled list box
 * showing a short message takes the drop-down's place.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DomainReferenceRenderer;
import com.zaldarex.server.container.client.event.AvailableDomainsChangedEvent;
import com.zaldarex.server.container.client.event.AvailableDomainsChangedHandler;
import com.zaldarex.server.container.client.event.DomainChangedEvent;
import com.zaldarex.server.container.client.event.DomainChangedEventHandler;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.shared.datamodel.DomainReference;

import java.util.Collections;
import java.util.List;

public class CompactDomainSelectionWidget extends Composite implements AvailableDomainsChangedHandler,
		DomainChangedEventHandler {

	interface CompactDomainSelectionWidgetUiBinder extends UiBinder<Widget, CompactDomainSelectionWidget> {

	}

	private static final GHMessages ghMessages = GWT.create(GHMessages.class);

	private static CompactDomainSelectionWidgetUiBinder uiBinder = GWT.create(CompactDomainSelectionWidgetUiBinder.class);

	@UiField
	InlineLabel spaceLabel;

	@UiField(provided = true)
	DropDownListBox<DomainReference> domainsBox;

	@UiField
	ListBox disabledDomainsBox;

	private final IClientSessionContext clientSessionContext;

	public CompactDomainSelectionWidget(final IClientSessionContext clientSessionContext) {

		this.clientSessionContext = clientSessionContext;
		// The field is provided = true, so UiBinder uses this instance instead of creating one,
		// and it must exist before createAndBindUi runs.
		domainsBox = new DropDownListBox<DomainReference>(new DomainReferenceRenderer());

		initWidget(uiBinder.createAndBindUi(this));

		spaceLabel.getElement().setInnerHTML("&nbsp;");
		// Disabled until setDomains finds a non-empty list.
		domainsBox.setEnabled(false);

		clientSessionContext.getEventBus().addHandler(AvailableDomainsChangedEvent.TYPE, this);
		// Running the handler immediately after registering fills the box from the current domain
		// list without waiting for the first event.
		onAvailableDomainsChanged();
		clientSessionContext.getEventBus().addHandler(DomainChangedEvent.TYPE, this);
		// Likewise selects the session's current domain right away.
		onDomainChanged();
	}

	public void setDomains(final List<DomainReference> domains) {
		// Items are replaced even for an empty list, so stale domains do not remain selectable.
		domainsBox.setItems(domains);
		final boolean empty = domains.isEmpty();
		if (empty) {
			domainsBox.setEnabled(false);
			domainsBox.setVisible(false);
			disabledDomainsBox.setVisible(true);
			// Clearing first keeps repeated empty updates from stacking copies of the message.
			disabledDomainsBox.clear();
			disabledDomainsBox.addItem(ghMessages.compactDomainSelectionWidget_noDomainsShort());
			// The short text fits the compact box, and the longer message is shown as hover text.
			disabledDomainsBox.setTitle(ghMessages.compactDomainSelectionWidget_noDomains());
		} else {
			domainsBox.setEnabled(true);
			domainsBox.setVisible(true);
			disabledDomainsBox.setVisible(false);
		}
	}

	public void addChangeHandler(final ChangeHandler handler) {
		domainsBox.addChangeHandler(handler);
	}

	public DomainReference getSelectedItem() {
		return domainsBox.getSelectedItem();
	}

	public void setSelectedItem(final DomainReference domain) {
		domainsBox.setSelectedItem(domain);
	}

	@UiHandler("domainsBox")
	void onChanged(final ChangeEvent event) {
		final DomainReference domain = domainsBox.getSelectedItem();
		// With no item selected, the box is reset to the session's domain instead of clearing the
		// session's domain.
		if (domain == null) {
			domainsBox.setSelectedItem(clientSessionContext.getDomain());
		} else {
			clientSessionContext.setDomain(domain);
		}
	}

	@Override
	public void onAvailableDomainsChanged() {

		// A null list is treated the same as an empty one, which shows the no-domains placeholder.
		final List<DomainReference> availableDomains = Client.getAvailableDomains();
		if (availableDomains != null) {
			setDomains(availableDomains);
		} else {
			setDomains(Collections.<DomainReference> emptyList());
		}

	}

	@Override
	public void onDomainChanged() {
		final DomainReference domain = clientSessionContext.getDomain();
		domainsBox.setSelectedItem(domain);
	}

}
