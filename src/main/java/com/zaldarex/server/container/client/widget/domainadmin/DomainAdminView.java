/*
 * Shows the domain list, a form for creating domains, a list of the visible contributions, and a
 * deck panel holding the widget of the selected contribution. User input from the button, the text
 * box, the domain list and the contribution list is forwarded to the presenter, while choosing a
 * contribution builds its widget and shows it in the deck. The view also listens to contribution
 * visibility, rebuilding the contribution list on every change. setPresenter must be called before
 * user events arrive, since most handlers use presenter directly.
 */
package com.zaldarex.server.container.client.widget.domainadmin;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.zaldarex.server.container.client.GwtSingleSelectionModelAdapter;
import com.zaldarex.server.container.client.SingleSelectionModel;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.event.DomainAdministrationContribution;
import com.zaldarex.server.container.client.event.ErrorEvent;
import com.zaldarex.server.container.client.event.RefreshEnvironmentsRequest;
import com.zaldarex.server.container.client.event.RefreshEnvironmentsRequestHandler;
import com.zaldarex.server.container.client.event.VisibilityListener;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.client.widget.celllist.RtcpCellList;
import com.zaldarex.server.container.client.widget.domainlist.EnterPressedListener;
import com.zaldarex.server.container.client.widget.domainlist.IDomainList;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;

import java.util.ArrayList;
import java.util.List;

public class DomainAdminView extends ResizeComposite implements IDomainAdmin.IDomainAdminView, SelectionChangeEvent.Handler, VisibilityListener, RefreshEnvironmentsRequestHandler, EnterPressedListener {

	/**
	 * The ui binder interface.
	 */
	interface Binder extends UiBinder<Widget, DomainAdminView> {
	}

	/**
	 * These fields are filled by UiBinder from the template, so their names must match the
	 * template's field names.
	 */
	@UiField
	Panel newDomainPanel;
	@UiField
	TextBox newDomainBox;
	@UiField
	Button newDomainButton;
	@UiField
	InlineLabel newDomainLoadingLabel;

	private static final GHMessages ghMessages = GWT.create(GHMessages.class);
	private static final Binder binder = GWT.create(Binder.class);

	/**
	 * With provided set, UiBinder uses the instance already in the field, so it must be assigned
	 * before createAndBindUi runs.
	 */
	@UiField(provided = true)
	IDomainList domainList;
	@UiField(provided = true)
	RtcpCellList<DomainAdministrationContribution> contributionList;

	@UiField
	DeckLayoutPanel contributionPanel;
	/**
	 * Null until setPresenter, which the presenter's loadDomains calls.
	 */
	private IDomainAdmin.IDomainAdminPresenter presenter;
	private final IClientSessionContext clientSessionContext;
	private final IViewContext viewContext;
	/**
	 * Wraps a GWT single selection model, so at most one contribution is selected at a time.
	 */
	private final SingleSelectionModel<DomainAdministrationContribution> contributionSelectionModel;

	public DomainAdminView(IDomainList domainListWidget, IClientSessionContext clientSessionContext, IViewContext viewContext) {
		this.domainList = domainListWidget;
		this.clientSessionContext = clientSessionContext;
		this.viewContext = viewContext;

		domainListWidget.setEnterPressedListener(this);

		// Created before binding because the field is marked as provided.
		contributionList = new RtcpCellList<>(new ContributorNameCell());
		initWidget(binder.createAndBindUi(this));

		contributionSelectionModel = new GwtSingleSelectionModelAdapter<>(new com.google.gwt.view.client.SingleSelectionModel<DomainAdministrationContribution>());
		contributionList.setSelectionModelAndKeyboardSelectionPolicy(contributionSelectionModel);
		contributionSelectionModel.addSelectionChangeHandler(this);

		// Refresh requests from the event bus reach refershEnvironments, which reloads domains
		// through the presenter.
		clientSessionContext.getEventBus().addHandler(RefreshEnvironmentsRequest.TYPE, this);

		// Key presses inside the contribution list go to the presenter, which focuses the selected
		// contribution on Enter.
		contributionList.addDomHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				presenter.onKeyDown(event.getNativeKeyCode());
			}
		}, KeyDownEvent.getType());

		// Users without DOMAIN_CREATE never see the form; the presenter separately enables or
		// disables it for those who do.
		if (!clientSessionContext.hasPermission(Permission.DOMAIN_CREATE))
			newDomainPanel.setVisible(false);
	}

	@Override
	public void setPresenter(IDomainAdmin.IDomainAdminPresenter presenter) {
		this.presenter = presenter;
		// Registering as a visibility listener makes changed rebuild the list whenever a
		// contribution's visibility changes.
		presenter.addContributionVisibilityListener(this);

		domainList.setDataProvider(presenter.getDomainDataProvider());

		updateContributionList();
	}

	private void updateContributionList() {
		// Used as the filter predicate below, keeping only contributions that report themselves
		// visible.
		Function<DomainAdministrationContribution, Boolean> isVisibleFunction = new Function<DomainAdministrationContribution, Boolean>() {
			@Override
			public Boolean apply(DomainAdministrationContribution input) {
				return input.isVisible();
			}
		};

		List<DomainAdministrationContribution> contributions = presenter.getContributions();
		// Filtering keeps the presenter's name order; the destination list is presized to the full
		// count.
		List<DomainAdministrationContribution> filteredContributions = CollectionUtils.filter(contributions, isVisibleFunction, new ArrayList<DomainAdministrationContribution>(contributions.size()));

		contributionList.setRowData(filteredContributions);
	}

	/**
	 * IDomainAdminView
	 */

	@Override
	public void selectDomain(Domain domain) {
		domainList.selectDomain(domain);
	}

	@Override
	public String getNewDomainTextboxValue() {
		return newDomainBox.getText();
	}

	@Override
	public void setNewDomainTextboxValue(String value) {
		newDomainBox.setValue(value);
	}

	@Override
	public void setNewDomainFormEnabled(boolean enabled) {
		newDomainBox.setEnabled(enabled);
		newDomainButton.setEnabled(enabled);
	}

	@Override
	public void setNewDomainLoadingVisible(boolean visible) {
		newDomainLoadingLabel.setVisible(visible);
	}

	@Override
	public void setNewDomainErrors(List<String> errorText) {
		// The errors are published on the event bus with a localized title rather than shown
		// inside the form.
		clientSessionContext.getEventBus().fireEvent(new ErrorEvent(ghMessages.domainAdminView_domainNotCreate(), errorText));
	}

	@Override
	public void showContributions(boolean visible) {
		// When the list goes from hidden to shown, the first contribution by name from
		// presenter.getContributions() is selected. Example: "Users" and "Access" registered leads
		// to "Access" being selected.
		if (!contributionList.isVisible() && visible) {
			contributionSelectionModel.setSelected(presenter.getContributions().get(0), true);
		}
		// Clearing the selection when hiding makes the deck panel hide as well.
		if (!visible) {
			DomainAdministrationContribution selectedObject = contributionSelectionModel.getSelectedObject();
			if (selectedObject != null) {
				contributionSelectionModel.setSelected(selectedObject, false);
			}
		}
		contributionList.setVisible(visible);
		// Called directly with a null event so the deck panel matches the current selection even
		// when the model fired no event.
		onSelectionChange(null);
	}

	@Override
	public SingleSelectionModel<Domain> getDomainSelectionModel() {
		return domainList.getSelectionModel();
	}

	/**
	 * uiBinder
	 */

	@UiHandler("newDomainButton")
	public void onNewDomainButtonClick(ClickEvent event) {
		presenter.onRequestCreateNewDomain();
	}

	@UiHandler("newDomainBox")
	public void onNewDomainBoxKeyDown(KeyUpEvent event) {
		if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
			presenter.onRequestCreateNewDomain();
		}
	}

	/**
	 * SelectionHandler
	 */

	@Override
	public void onSelectionChange(SelectionChangeEvent event) {
		DomainAdministrationContribution selectedContribution = contributionSelectionModel.getSelectedObject();

		if (selectedContribution == null) {
			contributionPanel.setVisible(false);
		} else {
			// buildWidget is called on every selection; a widget not yet in the deck (index -1) is
			// added once, and an instance already there is reused.
			Widget contributionWidget = selectedContribution.buildWidget(clientSessionContext, viewContext);
			int widgetIndex = contributionPanel.getWidgetIndex(contributionWidget);
			if (widgetIndex == -1)
				contributionPanel.add(contributionWidget);
			contributionPanel.showWidget(contributionWidget);
			contributionPanel.setVisible(true);
		}
	}

	/**
	 * IsWidget
	 */

	@Override
	public Widget asWidget() {
		return this;
	}

	/**
	 * Any visibility change rebuilds the whole list; the new visibility value is not used.
	 */
	@Override
	public void changed(boolean visibility) {
		updateContributionList();
	}

	/**
	 * RefreshEnvironmentsRequestHandler
	 */

	@Override
	public void refershEnvironments() {
		presenter.refreshDomains();
	}

	/**
	 * EnterPressedListener
	 */

	@Override
	public void onEnterPressed() {
		// Enter in the domain list moves keyboard focus to the contribution list.
		contributionList.setFocus(true);
	}

	@Override
	public void focusContributionPanel() {
		// Focus goes to the selected contribution itself; nothing happens when none is selected.
		final DomainAdministrationContribution selectedObject = contributionSelectionModel.getSelectedObject();
		if (selectedObject != null) {
			selectedObject.focus();
		}

	}
}
