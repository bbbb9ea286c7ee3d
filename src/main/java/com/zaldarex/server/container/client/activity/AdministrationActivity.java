/*
 * Builds and runs the administration screen as a GWT activity. start creates a session context and
 * a view context, then assembles the user-profile, security, domain and results-database panels
 * into one main view and presenter. It then shows the view, starts the presenter and selects a tab
 * from the place. The protected create methods build each part and read fields set earlier in
 * start, so their order matters. Domain edits come back through save, which sends an alter-domain
 * action on a deferred command and feeds the reply to the domain data provider and the details
 * contribution; onStop releases the presenter and view.
 */
package com.zaldarex.server.container.client.activity;

import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.GwtSingleSelectionModelAdapter;
import com.zaldarex.server.container.client.SingleSelectionModel;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.place.Administration;
import com.zaldarex.server.container.client.presenter.AdministrationPresenter;
import com.zaldarex.server.container.client.presenter.DomainDataProvider;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.sessioncontext.StaticClientSessionContext;
import com.zaldarex.server.container.client.view.AdministrationView;
import com.zaldarex.server.container.client.view.IAdministrationView;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.client.view.ViewContext;
import com.zaldarex.server.container.client.view.ViewContextAdapter;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.client.widget.domainadmin.DomainAdminPresenter;
import com.zaldarex.server.container.client.widget.domainadmin.DomainAdminView;
import com.zaldarex.server.container.client.widget.domainadmin.IDomainAdmin;
import com.zaldarex.server.container.client.widget.domainadmin.contributions.DomainDetailsContribution;
import com.zaldarex.server.container.client.widget.domainadmin.contributions.DomainDetailsWidget;
import com.zaldarex.server.container.client.widget.domainadmin.contributions.EnvironmentsListContribution;
import com.zaldarex.server.container.client.widget.domainadmin.contributions.users.DomainUsersPresenter;
import com.zaldarex.server.container.client.widget.domainadmin.contributions.users.DomainUsersView;
import com.zaldarex.server.container.client.widget.domainlist.DomainListPresenter;
import com.zaldarex.server.container.client.widget.domainlist.DomainListView;
import com.zaldarex.server.container.client.widget.domainlist.IDomainList;
import com.zaldarex.server.container.client.widget.resultsdb.IResultsDatabaseDescriptorsAdmin;
import com.zaldarex.server.container.client.widget.resultsdb.ResultsDatabaseDescriptorsPresenter;
import com.zaldarex.server.container.client.widget.resultsdb.ResultsDatabaseDescriptorsView;
import com.zaldarex.server.container.client.widget.securityadmin.ISecurityAdmin;
import com.zaldarex.server.container.client.widget.securityadmin.SecurityAdminPresenter;
import com.zaldarex.server.container.client.widget.securityadmin.SecurityAdminView;
import com.zaldarex.server.container.client.widget.userprofileadmin.IUserProfileAdmin;
import com.zaldarex.server.container.client.widget.userprofileadmin.UserProfileAdminPresenter;
import com.zaldarex.server.container.client.widget.userprofileadmin.UserProfileAdminView;
import com.zaldarex.server.container.shared.action.AlterDomainAction;
import com.zaldarex.server.container.shared.action.AlterDomainResult;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;
import com.zaldarex.server.container.shared.utils.Function;

/**
 * Activity that wraps around the {@link AdministrationPresenter}.
 * 
 */
public class AdministrationActivity extends AbstractActivity implements
		DomainDetailsWidget.SaveDomainDetailsCallback {

	/**
	 * Shared by the user-profile panel presenter and the main presenter. It pushes each profile it
	 * receives into Client's static state and returns null because callers need no result.
	 */
	private static final Function<UserProfileDetails, Void> USER_PROFILE_SETTER = new Function<UserProfileDetails, Void>() {

		@Override
		public Void apply(final UserProfileDetails input) {
			Client.setUserProfile(input);
			return null;
		}
	};

	/**
	 * The place given at construction. getPlace falls back to it whenever no presenter exists,
	 * which is before start and after onStop.
	 */
	private final Administration place;
	/**
	 * Static and created on the first getMessages call, so every instance shares one messages
	 * object.
	 */
	private static GHMessages ghMessages;

	protected IAdministrationView view;
	protected AdministrationPresenter presenter;
	protected StaticClientSessionContext clientSessionContext;
	protected IViewContext viewContext;
	/**
	 * Both fields are set in createDomainAdminPanel and read again in save, so save only works
	 * once start has built the panels.
	 */
	private DomainDetailsContribution domainDetailsContribution;
	private DomainDataProvider dataProvider;

	public AdministrationActivity(final Administration place) {
		this.place = place;
	}

	/**
	 * While a presenter exists its place wins, otherwise the constructor's place. equals and
	 * hashCode both go through this method, so an activity's hash can change between before start,
	 * while running and after onStop.
	 */
	public Administration getPlace() {
		if (presenter != null) {
			return presenter.getPlace();
		} else {
			return place;
		}
	}

	@Override
	public void start(final AcceptsOneWidget panel, final EventBus eventBus) {
		// OK, make sure we have presenters and views for everything we need
		clientSessionContext = new StaticClientSessionContext(eventBus);
		// The view context is built before any panel because every create method receives it.
		viewContext = createViewContext();

		createPresentersAndViews();

		// First, set the widget so that everything becomes visible
		panel.setWidget(view);

		// Then finish the process of setting it up.
		presenter.start();

		// And then use the place to select the active tab
		presenter.selectTabFromPlace(place);
	}

	protected ViewContextAdapter createViewContext() {
		// Alerts go to the admin view's message area once the view field is set. Before that, for
		// example while panels are still being built inside createMainView, they go to the main
		// window's view context.
		final ViewContextAdapter viewContext = new ViewContextAdapter(new ViewContext(Client.getMainWindowPresenter().getView())) {

			@Override
			public void alert(final String caption, final String message) {
				if (AdministrationActivity.this.view == null) {
					super.alert(caption, message);
				} else {
					AdministrationActivity.this.view.setMessage(message);
				}
			}

			@Override
			public void clearAlert() {
				if (AdministrationActivity.this.view == null) {
					super.clearAlert();
				} else {
					// Clearing is done by setting an empty message on the admin view.
					AdministrationActivity.this.view.setMessage("");
				}
			}

		};
		return viewContext;
	}

	protected void createPresentersAndViews() {

		// The four panels come first because createMainView embeds them. The main presenter comes
		// last because createMainPresenter reads the view field that the preceding line assigns.
		final IUserProfileAdmin userProfilePanel = createUserProfileAdminPanel(clientSessionContext, viewContext);
		final ISecurityAdmin securityAdminPanel = createSecurityAdminPanel(clientSessionContext, viewContext);
		final IDomainAdmin domainAdminPanel = createDomainAdminPanel(clientSessionContext, viewContext);
		final IResultsDatabaseDescriptorsAdmin resultsDatabasesPanel = createResultsDatabasesPanel(viewContext);
		// Local copies pass the session and view contexts under their interface types to the two
		// main factory calls.
		final IClientSessionContext sessionContext = clientSessionContext;
		final IViewContext viewCtx = viewContext;

		view = createMainView(userProfilePanel, securityAdminPanel,
				domainAdminPanel, resultsDatabasesPanel, sessionContext, viewCtx);
		presenter = createMainPresenter(sessionContext, viewCtx);
	}

	protected IUserProfileAdmin createUserProfileAdminPanel(final IClientSessionContext clientSessionContext,
			final IViewContext viewContext) {
		// The presenter gets the shared USER_PROFILE_SETTER, so saving a profile here also updates
		// Client's current profile.
		final IUserProfileAdmin.IUserProfileAdminView userProfileAdminView = new UserProfileAdminView(clientSessionContext, viewContext);
		final UserProfileAdminPresenter userProfilePanelPresenter = new UserProfileAdminPresenter(userProfileAdminView,
				USER_PROFILE_SETTER, clientSessionContext, viewContext,
				getMessages());
		return userProfilePanelPresenter;
	}

	protected SecurityAdminPresenter createSecurityAdminPanel(final StaticClientSessionContext clientSessionContext,
			final IViewContext viewContext) {
		// The view and presenter reference each other: the presenter takes the view in its
		// constructor, and the view gets the presenter through setPresenter afterwards.
		final SecurityAdminView view = new SecurityAdminView(clientSessionContext, viewContext);
		final SecurityAdminPresenter securityAdminPresenter = new SecurityAdminPresenter(
				clientSessionContext, view, Client.getAvailableDomains()
						.size());
		view.setPresenter(securityAdminPresenter);
		return securityAdminPresenter;
	}

	protected IDomainAdmin createDomainAdminPanel(final IClientSessionContext clientSessionContext,
			final IViewContext viewContext) {
		// Kept in a field so save can merge the server's reply into the same provider that the
		// domain admin presenter uses.
		dataProvider = new DomainDataProvider(Client.getDispatcher());

		final IDomainList domainListWidget = createDomainListWidgetPresenter(clientSessionContext, viewContext);

		final DomainAdminView domainAdminPanelView = new DomainAdminView(domainListWidget, clientSessionContext, viewContext);

		// The contribution receives this activity as its save callback, so its saves arrive at
		// save below.
		domainDetailsContribution = new DomainDetailsContribution(this);

		final DomainUsersView usersView = new DomainUsersView();
		final DomainUsersPresenter usersPresenter = new DomainUsersPresenter(usersView, clientSessionContext, viewContext);

		final EnvironmentsListContribution environmentsListContribution = new EnvironmentsListContribution();

		return new DomainAdminPresenter(domainAdminPanelView,
				clientSessionContext, viewContext, dataProvider,
				domainDetailsContribution, usersPresenter,
				environmentsListContribution);
	}

	private IDomainList createDomainListWidgetPresenter(
			final IClientSessionContext clientSessionContext,
			final IViewContext viewContext) {
		final DomainListView domainListWidgetView = new DomainListView(clientSessionContext);
		final GHMessages messages = getMessages();
		// The GWT single selection model is wrapped in the application's own SingleSelectionModel
		// interface before it reaches the list presenter.
		final SingleSelectionModel<Domain> selectionModel = new GwtSingleSelectionModelAdapter<Domain>(
				new com.google.gwt.view.client.SingleSelectionModel<Domain>());
		return new DomainListPresenter(clientSessionContext, messages,
				domainListWidgetView, selectionModel);
	}

	protected ResultsDatabaseDescriptorsPresenter createResultsDatabasesPanel(final IViewContext viewContext) {
		// Reads the clientSessionContext field rather than a parameter, so start must assign that
		// field before this runs.
		final ResultsDatabaseDescriptorsView resultsDatabaseDescriptorsView = new ResultsDatabaseDescriptorsView(clientSessionContext, viewContext);
		return new ResultsDatabaseDescriptorsPresenter(resultsDatabaseDescriptorsView, clientSessionContext);
	}

	protected AdministrationView createMainView(final IUserProfileAdmin userProfilePanel,
			final ISecurityAdmin securityAdminPanel,
			final IDomainAdmin domainAdminPanel,
			final IResultsDatabaseDescriptorsAdmin resultsDatabaseDescriptorsPanel,
			final IClientSessionContext clientSessionContext,
			final IViewContext viewContext) {
		return new AdministrationView(clientSessionContext, viewContext,
				userProfilePanel, securityAdminPanel,
				domainAdminPanel, resultsDatabaseDescriptorsPanel);
	}

	protected AdministrationPresenter createMainPresenter(
			final IClientSessionContext clientSessionContext,
			final IViewContext viewContext) {
		final GHMessages messages = getMessages();
		// Passes the view field, so createMainView must have run first or the presenter receives
		// null.
		return new AdministrationPresenter(place, view, USER_PROFILE_SETTER, clientSessionContext,
				viewContext, messages);
	}

	public static GHMessages getMessages() {
		if (ghMessages == null) {
			ghMessages = GWT.create(GHMessages.class);
		}
		return ghMessages;
	}

	@Override
	public void save(final Domain alteration) {
		final String DESCRIPTION = "Saving domain...";

		// Copies the edited Domain, including database override flag, driver, URL, username and
		// password, into the DomainDetails that AlterDomainAction carries.
		final DomainDetails domainDetails = new DomainDetails(alteration.getId(), alteration.getName());
		domainDetails.description = alteration.getDescription();
		domainDetails.usingDatabaseOverrides = alteration.isUsingDatabaseOverrides();
		domainDetails.databaseDriverClass = alteration.getDatabaseDriverClass();
		domainDetails.databaseUrl = alteration.getDatabaseUrl();
		domainDetails.databaseUsername = alteration.getDatabaseUsername();
		domainDetails.databasePassword = alteration.getDatabasePassword();

		final AlterDomainAction action = new AlterDomainAction(domainDetails);
		final ProgressDialog progress = new ProgressDialog(DESCRIPTION);

		// The progress dialog is centred right away, while the dispatch itself is deferred through
		// the session scheduler and so starts only after the current event handling returns.
		progress.center();

		final Scheduler.ScheduledCommand command = new Scheduler.ScheduledCommand() {

			@Override
			public void execute() {
				Client.getDispatcher().execute(action,
						new DefaultAsyncCallback<AlterDomainResult>() {

							@Override
							public void onSuccess(final AlterDomainResult result) {
								// The returned domain is merged into the data provider whether or
								// not the alteration succeeded, and the merged copy is what the
								// contribution shows at the end.
								final Domain finalDomain = dataProvider.updateDomainDetails(result.getDomain());
								// When altered, a success message is shown, plus a warning if the
								// database details are in use. Otherwise the server's failure
								// messages are shown.
								if (result.isDomainAltered()) {
									domainDetailsContribution.showSuccessMessage();

									if (result.isDatabaseDetailsInUse()) {
										domainDetailsContribution.showDatabaseDetailsWarningMessage();
									}
								} else {
									domainDetailsContribution.showErrorMessages(result.getFailureMessages());
								}
								domainDetailsContribution.updateDomain(finalDomain);
								// The dialog is hidden on both success and failure, so it never
								// stays open after a reply.
								progress.hide();
							}

							@Override
							public void onFailure(final Throwable caught) {
								// Closes the dialog, then leaves reporting to the base handling.
								progress.hide();
								super.onFailure(caught);
							}

						});
			}
		};
		clientSessionContext.getScheduler().scheduleDeferred(command);
	}

	/**
	 * Override onStop() so that we can clean up afterwards (allow GC, etc.)
	 */
	@Override
	public void onStop() {
		// The presenter and view are nulled after being stopped and cleaned up so they can be
		// collected. getPlace then falls back to the original place, and alerts go back to the
		// main window context.
		super.onStop();

		if (presenter != null) {
			presenter.stop();
			presenter = null;
		}

		if (view != null) {
			view.cleanup();
			view = null;
		}
	}

	@Override
	public int hashCode() {
		// The hash depends only on getPlace. For example, a null place gives 31 * 1 + 0 = 31.
		final int prime = 31;
		int result = 1;

		result = prime * result + (getPlace() == null ? 0 : getPlace().hashCode());

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// Requires the exact same class, so a subclass activity never equals an
		// AdministrationActivity even with the same place.
		if (getClass() != obj.getClass()) {
			return false;
		}

		final AdministrationActivity other = (AdministrationActivity) obj;

		// Two activities are equal when both places are null, or when Place.equals holds for them.
		if (getPlace() == null) {
			if (other.getPlace() != null) {
				return false;
			}
		} else if (!getPlace().equals(other.getPlace())) {
			return false;
		}

		return true;
	}

}
