package com.zaldarex.server.vie.client.activity;

import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.PlaceChangeEvent;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.event.NavigationEvent;
import com.zaldarex.server.container.client.event.NavigationItem;
import com.zaldarex.server.container.client.place.Administration;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.shared.action.GetDomainsAndEnvironmentsAction;
import com.zaldarex.server.container.shared.action.GetDomainsAndEnvironmentsResult;
import com.zaldarex.server.container.shared.datamodel.WireDomain;
import com.zaldarex.server.container.shared.datamodel.WireEnvironment;
import com.zaldarex.server.vie.client.place.Vie;
import com.zaldarex.server.vie.client.view.DomainSelectionView;
import com.zaldarex.server.vie.client.view.IDomainSelectionView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick a domain and an environment. Continue is enabled only while both are chosen.
 */
public class DomainSelectionActivity extends AbstractActivity implements IDomainSelectionView.Presenter {

	private final IClientSessionContext clientSessionContext;
	private IDomainSelectionView domainSelectionView;

	/**
	 * We could dispense with these mappings if we changed the view interface to take a domain and environment
	 * as arguments so the informaton is passed in, not sent back but will revisit
	 */
	private int selectedDomainId = -1;
	/**
	 * Despite their names, both fields hold view row numbers returned by the view's add methods.
	 * -1 means nothing is selected.
	 */
	private int selectedEnvironmentId = -1;
	private final Map<Integer, WireDomain> domainRowToIdMapping;
	private final Map<Integer, WireEnvironment> rowToEnvironmentMapping;
	private Map<WireDomain, List<WireEnvironment>> environmentMap;
	private Vie place;

	public DomainSelectionActivity(Vie place, IClientSessionContext clientSessionContext) {
		this.clientSessionContext = clientSessionContext;
		this.place = place;
		domainRowToIdMapping = new HashMap<Integer, WireDomain>();
		rowToEnvironmentMapping = new HashMap<Integer, WireEnvironment>();
		environmentMap = new HashMap<WireDomain, List<WireEnvironment>>();
	}

	@Override
	public void start(AcceptsOneWidget panel, EventBus eventBus) {
		domainSelectionView = new DomainSelectionView();
		domainSelectionView.setPresenter(this);
		// Continue stays disabled until data has arrived and both a domain and an environment are
		// chosen.
		domainSelectionView.setContinueAllowed(false);

		panel.setWidget(domainSelectionView);

		populateData();
	}

	private void populateData() {
		final ProgressDialog dialog = new ProgressDialog("Loading...");
		final Scheduler.ScheduledCommand cmd = new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				clientSessionContext.getDispatcher().execute(new GetDomainsAndEnvironmentsAction(),
						new DefaultAsyncCallback<GetDomainsAndEnvironmentsResult>() {

					@Override
					public void onSuccess(GetDomainsAndEnvironmentsResult result) {
						dialog.hide();
						
						// This must be set before processResult, because auto-selecting a domain
						// there calls showEnvironments, which reads this map.
						environmentMap = result.getEnvironments();
						processResult(result);
					}

					@Override
					public void onFailure(Throwable caught) {
						// The dialog is hidden on failure as well, so it never stays over the
						// page.
						dialog.hide();
						super.onFailure(caught);
					}

				});
			}
		};

		// The dialog is shown in one deferred command and the request is sent in a later one, so
		// the browser can render the dialog before the call goes out.
		final Scheduler.ScheduledCommand dspCmd = new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				dialog.center();
				Scheduler.get().scheduleDeferred(cmd);
			}
		};
		Scheduler.get().scheduleDeferred(dspCmd);
	}

	/**
	 * Processes the callback from the dispatcher, setting up various selections, views and pretty much everything
	 *
	 * @param result
	 */
	protected void processResult(GetDomainsAndEnvironmentsResult result) {
		for(WireDomain domain : result.getDomains()) {
			Integer row = domainSelectionView.addDomain(domain.getName(), domain.getDescription());
			domainRowToIdMapping.put(row, domain);
			// A domain named by the place wins over the single-domain rule. If the name matches
			// nothing, nothing is selected, even when only one domain exists.
			if(place.getDomain() != null && !place.getDomain().equals("")) {
				// If a specific domain was requested via the place tokens then select that domain
				if(domain.getName().equals(place.getDomain())) {
					domainSelectionView.selectDomain(row);
					setDomainSelected(row);
				}
			} else {
				// Else if only one domain is returned then select it
				if(result.getDomains().size() == 1) {
					domainSelectionView.selectDomain(row);
					setDomainSelected(row);
				}
			}
		}
	}

	@Override
	public void setDomainSelected(int selectedDomainId) {
		this.selectedDomainId = selectedDomainId;
		// Reset the any previously selected environment as irrelevant
		this.selectedEnvironmentId = -1;
		checkAndEnableContinue();

		// Create a navigation event
		WireDomain domain = domainRowToIdMapping.get(selectedDomainId);
		NavigationEvent event = new NavigationEvent(new NavigationItem[]{new NavigationItem(NavigationItem.Category.Domain, domain.getName(), new Vie(domain.getName()))});
		clientSessionContext.getEventBus().fireEvent(event);
		
		// Now change to reflect it in the token i.e. bookmarks etc
		place = new Vie(domain.getName());
		// place is replaced before this event fires. Since equals and hashCode compare only place,
		// an activity built for the new place compares equal to this one.
		PlaceChangeEvent placeChanged = new PlaceChangeEvent(place);
		clientSessionContext.getEventBus().fireEvent(placeChanged);
		
		// Get and show the relevant environments
		showEnvironments(domain);
	}

	/**
	 * Showns the environments for the given domain
	 *
	 * @param wireDomain
	 */
	protected void showEnvironments(WireDomain wireDomain) {
		// envs is null for a domain missing from the map. The list is then just cleared and left
		// empty.
		List<WireEnvironment> envs = environmentMap.get(wireDomain);

		// Clear any old environments first
		domainSelectionView.clearEnvironments();

		if(envs != null) {
			for(WireEnvironment env : envs) {
				Integer row = domainSelectionView.addEnvironment(env.getName());
				rowToEnvironmentMapping.put(row, env);

				// An environment named by the place takes precedence over the single-environment
				// rule. A name that matches nothing leaves no environment selected.
				if(place.getEnvironment() != null && !place.getEnvironment().equals("")) {
					// If a specific environment was passed in in the place tokens then it takes precedence
					if(env.getName().equals(place.getEnvironment())) {
						domainSelectionView.selectEnvironment(row);
						selectedEnvironmentId = row;
						checkAndEnableContinue();
					}
				} else {
					// Otherwise if only one environment then select it
					if(envs.size() == 1) {
						domainSelectionView.selectEnvironment(row);
						selectedEnvironmentId = row;
						checkAndEnableContinue();
					}
				}
			}
		}
	}

	private void checkAndEnableContinue() {
		// If both the domain and environment are selected then we can enabled the continue functionality
		if(selectedDomainId == -1 || selectedEnvironmentId == -1) {
			domainSelectionView.setContinueAllowed(false);
		} else {
			domainSelectionView.setContinueAllowed(true);
		}
	}

	@Override
	public void setEnvSelected(int row, boolean selected) {
		// Deselecting a row clears the environment and disables continue.
		if(!selected) {
			selectedEnvironmentId = -1;
		} else {
			selectedEnvironmentId = row;
		}
		checkAndEnableContinue();
	}

	@Override
	public void editDomains() {
		clientSessionContext.getPlaceController().goTo(Administration.DOMAIN);
	}

	@Override
	public void viewDashboardClicked() {
		// Both rows must be mapped, which holds only while continue is enabled. Otherwise a lookup
		// returns null and getName throws.
		clientSessionContext.getPlaceController().goTo(new Vie(domainRowToIdMapping.get(selectedDomainId).getName(),
				rowToEnvironmentMapping.get(selectedEnvironmentId).getName()));
	}

	/**
	 * Identity rests on place alone, matching equals below.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((place == null) ? 0 : place.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DomainSelectionActivity other = (DomainSelectionActivity) obj;
		if (place == null) {
			if (other.place != null)
				return false;
		} else if (!place.equals(other.place))
			return false;
		return true;
	}



}
