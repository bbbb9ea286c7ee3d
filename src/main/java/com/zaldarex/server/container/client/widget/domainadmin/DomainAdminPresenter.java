/*
 * Drives the domain administration screen between a view, a domain data provider and the client
 * session. loadDomains wires the view's domain selection model, limits the provider to domains
 * needing DOMAIN_ADMIN, registers the standard contributions, and fires a
 * DomainAdministrationEvent so handlers can register more through add. Selecting a domain requests
 * that domain's permissions and passes the domain and its permissions to every registered
 * contribution. Creating a domain dispatches a CreateDomainAction, then reloads the provider and
 * selects the new domain. loadDomains must run before selection changes arrive, because
 * selectionModel is only assigned there.
 */
package com.zaldarex.server.container.client.widget.domainadmin;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.Hideable;
import com.zaldarex.server.container.client.SingleSelectionModel;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.event.DomainAdministrationContribution;
import com.zaldarex.server.container.client.event.DomainAdministrationEvent;
import com.zaldarex.server.container.client.event.DomainAdministrationExtensionPoint;
import com.zaldarex.server.container.client.event.ReloadDomainsEvent;
import com.zaldarex.server.container.client.event.VisibilityListener;
import com.zaldarex.server.container.client.presenter.DomainDataProvider;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.shared.action.CreateDomainAction;
import com.zaldarex.server.container.shared.action.CreateDomainResult;
import com.zaldarex.server.container.shared.action.GetDomainPermissionsAction;
import com.zaldarex.server.container.shared.action.GetDomainPermissionsResult;
import com.zaldarex.server.container.shared.datamodel.Permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DomainAdminPresenter implements IDomainAdmin, IDomainAdmin.IDomainAdminPresenter, SelectionChangeEvent.Handler, DomainAdministrationExtensionPoint, DomainDataProvider.ChangeListener {

	private final IDomainAdminView view;
	private final DomainDataProvider dataProvider;
	private final IClientSessionContext clientSessionContext;
	private final IViewContext viewContext;
	private SingleSelectionModel<Domain> selectionModel;
	/**
	 * Registration order is kept here; getContributions hands out a name-sorted copy instead.
	 */
	private final List<DomainAdministrationContribution> contributions = new LinkedList<>();
	/**
	 * Fixed-size view of the constructor's varargs array, re-registered on every loadDomains call.
	 */
	private final List<DomainAdministrationContribution> standardContributions;
	/**
	 * Remembered so that contributions added later through add also receive every listener already
	 * known.
	 */
	private final Set<VisibilityListener> listeners = new HashSet<>();

	public DomainAdminPresenter(IDomainAdminView domainAdminPanelView, IClientSessionContext clientSessionContext, IViewContext viewContext, DomainDataProvider dataProvider,
	        DomainAdministrationContribution... standardContributions) {
		this.view = domainAdminPanelView;
		this.clientSessionContext = clientSessionContext;
		this.viewContext = viewContext;
		this.dataProvider = dataProvider;
		this.standardContributions = Arrays.asList(standardContributions);
	}

	@Override
	public void loadDomains() {
		// selectionModel is assigned only here, so onSelectionChange depends on loadDomains having
		// run first.
		selectionModel = view.getDomainSelectionModel();
		selectionModel.addSelectionChangeHandler(this);

		// The permission filter and change listener are set before loading so the first loaded
		// list is already filtered and reaches changed.
		dataProvider.setRequiredPermission(Permission.DOMAIN_ADMIN);
		dataProvider.addChangeListener(this);
		dataProvider.loadDomains();

		updateNewDomainFormEnabledSetting();

		// Clearing before re-adding keeps repeated loadDomains calls from listing standard
		// contributions twice; add also attaches the stored visibility listeners.
		contributions.clear();
		for (DomainAdministrationContribution contribution : standardContributions) {
			add(contribution);
		}

		// The event carries this presenter as the extension point, and it is fired before
		// setPresenter so contributions added by handlers are in the view's first contribution
		// list.
		clientSessionContext.getEventBus().fireEvent(new DomainAdministrationEvent(this));
		// setPresenter makes the view register itself as a visibility listener and build the
		// visible contribution list, so it comes last.
		view.setPresenter(this);
	}

	private void updateNewDomainFormEnabledSetting() {
		boolean canCreateDomain = clientSessionContext.hasPermission(Permission.DOMAIN_CREATE);
		view.setNewDomainFormEnabled(canCreateDomain);
	}

	/**
	 * IDomainAdminPresenter
	 */

	@Override
	public void onRequestCreateNewDomain() {
		// The form stays disabled while the request is in flight. It is enabled again by the
		// permission check once the request completes.
		view.setNewDomainFormEnabled(false);
		view.setNewDomainLoadingVisible(true);
		// Read after the form is disabled, so the submitted name cannot change during the request.
		String domainName = view.getNewDomainTextboxValue();

		clientSessionContext.getDispatcher().execute(new CreateDomainAction(domainName), new DefaultAsyncCallback<CreateDomainResult>() {
			public void onSuccess(CreateDomainResult result) {
				view.setNewDomainLoadingVisible(false);

				if (result.isSuccess()) {
					// The text box is cleared only on success; on failure the typed name stays for
					// correction.
					view.setNewDomainTextboxValue("");

					// Refresh list of domains with new domain and select the
					// new domain:-
					dataProvider.loadDomains();
					// The new domain is built on the client from the result with an empty list;
					// selecting it fires onSelectionChange, which loads its permissions.
					view.selectDomain(dataProvider.createDomain(result.getDomain(), Collections.emptyList()));

					// Tells other listeners on the event bus that the set of domains has changed.
					clientSessionContext.getEventBus().fireEvent(new ReloadDomainsEvent());
				} else {
					// The view reports these messages as an ErrorEvent instead of showing them in
					// the form.
					view.setNewDomainErrors(result.getFailureMessages());
				}

				// Re-enabling depends only on DOMAIN_CREATE, not on whether creation succeeded.
				updateNewDomainFormEnabledSetting();
			}

			@Override
			public void onFailure(Throwable caught) {
				view.setNewDomainLoadingVisible(false);
				updateNewDomainFormEnabledSetting();

				// The default failure handling runs after the spinner is hidden and the form
				// restored.
				super.onFailure(caught);
			}
		});

	}

	@Override
	public void onSelectionChange(SelectionChangeEvent event) {
		// A null selection means no domain is chosen; the contributions are then hidden below.
		boolean domainIsSelected = selectionModel.getSelectedObject() != null;

		if (domainIsSelected) {
			final Domain selectedDomain = selectionModel.getSelectedObject();

			// The dialog is hidden in both callbacks so it cannot stay open after the request
			// ends.
			final Hideable progressDialog = viewContext.showProgressDialog();

			clientSessionContext.getDispatcher().execute(new GetDomainPermissionsAction(selectedDomain.getLogicalIdentifier()), new DefaultAsyncCallback<GetDomainPermissionsResult>() {
				@Override
				public void onSuccess(GetDomainPermissionsResult result) {
					for (DomainAdministrationContribution contribution : contributions) {
						// Every contribution gets the same domain and permission set;
						// contributions added later only get a domain on the next selection.
						contribution.setDomain(selectedDomain, result.permissions);
					}
					progressDialog.hide();
				}

				@Override
				public void onFailure(Throwable caught) {
					view.showContributions(false); // Hiding the
					// contributions, since the
					// permissions could not be
					// retrieved and it is unknown
					// which commands are
					// allowed to be shown

					progressDialog.hide();

					super.onFailure(caught);
				}
			});

		}

		// Runs at once, before the permissions return, so on success contributions show without
		// waiting; the failure callback hides them again later.
		view.showContributions(domainIsSelected);
	}

	/**
	 * DomainAdministrationExtensionPoint
	 */

	@Override
	public void add(DomainAdministrationContribution contribution) {
		contributions.add(contribution);

		for (VisibilityListener visibilityListener : listeners) {
			contribution.addVisibilityListener(visibilityListener);
		}
	}

	@Override
	public List<DomainAdministrationContribution> getContributions() {
		// Sorting a copy keeps the registration order of the internal list intact. Example:
		// registered "Users" then "Access" are returned as "Access", "Users"; String.compareTo is
		// case-sensitive, so "Z" sorts before "a".
		List<DomainAdministrationContribution> list = new ArrayList<>(contributions);
		Collections.sort(list, new Comparator<DomainAdministrationContribution>() {
			@Override
			public int compare(DomainAdministrationContribution o1, DomainAdministrationContribution o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		return list;
	}

	@Override
	public DomainDataProvider getDomainDataProvider() {
		return dataProvider;
	}

	/**
	 * IsWidget
	 */

	@Override
	public Widget asWidget() {
		return view.asWidget();
	}

	@Override
	public void addContributionVisibilityListener(VisibilityListener visibilityListener) {
		// Stored for contributions added later, and attached at once to every existing
		// contribution.
		this.listeners.add(visibilityListener);

		for (DomainAdministrationContribution contribution : contributions) {
			contribution.addVisibilityListener(visibilityListener);
		}
	}

	@Override
	public void refreshDomains() {
		dataProvider.loadDomains();
	}

	@Override
	public void onKeyDown(int nativeKeyCode) {
		// Enter in the contribution list moves focus into the selected contribution's own widget.
		if (nativeKeyCode == KeyCodes.KEY_ENTER) {
			view.focusContributionPanel();
		}
	}

	@Override
	public void changed(List<Domain> domains) {
		// Auto-select the first domain if required:-
		if (!domains.isEmpty()) {
			if (view.getDomainSelectionModel().getSelectedObject() == null) {
				view.selectDomain(domains.get(0));
			}
		}
	}
}
