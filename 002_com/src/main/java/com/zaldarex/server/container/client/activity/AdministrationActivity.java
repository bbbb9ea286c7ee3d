/*
 * Drives the administration screen. When started, it builds a domain-administration panel (a
 * domain list plus details and environment contributions) and a results-database panel. It wraps
 * both in one administration view under a single presenter and shows that view in the given
 * container. It also acts as the save callback for the domain details contribution, turning an
 * edited domain into an alter-domain action sent through the dispatcher. start must run before
 * save, since save relies on the data provider, details contribution and session context that
 * start creates; onStop tears the presenter and view down again.
 */
package com.zaldarex.server.container.client.activity;

import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.view.client.SingleSelectionModel;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.IDispatcher;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.place.Administration;
import com.zaldarex.server.container.client.presenter.AdministrationPresenter;
import com.zaldarex.server.container.client.presenter.DomainDataProvider;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.sessioncontext.StaticClientSessionContext;
import com.zaldarex.server.container.client.view.AdministrationView;
import com.zaldarex.server.container.client.view.IAdministrationView;
import com.zaldarex.server.container.client.view.IMainWindow;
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
import com.zaldarex.server.container.client.widget.domainlist.DomainListPresenter;
import com.zaldarex.server.container.client.widget.domainlist.DomainListView;
import com.zaldarex.server.container.client.widget.domainlist.IDomainList;
import com.zaldarex.server.container.client.widget.resultsdb.IResultsDatabaseDescriptors;
import com.zaldarex.server.container.client.widget.resultsdb.ResultsDatabaseDescriptorsPresenter;
import com.zaldarex.server.container.client.widget.resultsdb.ResultsDatabaseDescriptorsView;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.action.AlterDomainAction;
import com.zaldarex.server.container.shared.action.AlterDomainResult;
import com.zaldarex.server.container.shared.datamodel.WireDomain;

public class AdministrationActivity extends AbstractActivity implements DomainDetailsWidget.SaveDomainDetailsCallback {
    /**
     * One dispatcher is taken from the client per activity, and both the save action and the
     * domain data provider send their requests through it.
     */
    private final IDispatcher dispatcher = Client.getDispatcher();
    private final Administration place;
    /**
     * Assigned by createMainPresenter and cleared by onStop; the view context built in start
     * checks it to decide where alerts go.
     */
    private IAdministrationView view;
    private AdministrationPresenter presenter;
    /**
     * Created together with the domain admin panel in start; save writes messages and the returned
     * domain into it, so save depends on start having run.
     */
    private DomainDetailsContribution domainDetailsContribution;
    private StaticClientSessionContext clientSessionContext;
    /**
     * Created in createDomainAdminPanelPresenter; save merges the server's returned domain into it
     * so the domain list shows the stored values.
     */
    private DomainDataProvider dataProvider;

    public AdministrationActivity(Administration place) {
        this.place = place;
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        clientSessionContext = new StaticClientSessionContext(eventBus);
        // Alerts go to the administration view's message area once that view exists; before
        // createMainPresenter assigns it, or after onStop clears it, they fall back to the main
        // window's view context.
        IViewContext viewContext = new ViewContextAdapter(new ViewContext(Client.getMainWindowPresenter().getView())) {
            @Override
            public void alert(String caption, String message) {
                if (view == null) {
                    super.alert(caption, message);
                } else {
                    view.setMessage(message);
                }
            }

            @Override
            public void clearAlert() {
                if (view == null) {
                    super.clearAlert();
                } else {
                    view.setMessage("");
                }
            }
        };
        // The sub-panels are built first because the administration view takes them as constructor
        // arguments.
        IDomainAdmin domainAdminPanel = createDomainAdminPanelPresenter(clientSessionContext, viewContext);
        ResultsDatabaseDescriptorsPresenter resultsDatabasesPanel = createResultsDatabasesPanelPresenter(viewContext);
        this.presenter = createMainPresenter(Client.getMainWindowPresenter().getView(), domainAdminPanel,
                resultsDatabasesPanel, clientSessionContext, viewContext);
        // view is non-null here only because createMainPresenter assigned it on the line above.
        panel.setWidget(view);
        presenter.start();
        // Only the DOMAIN place switches to the domain admin panel; any other place leaves the
        // panel the presenter shows after start.
        if (Administration.DOMAIN.equals(place)) {
            presenter.selectDomainAdminPanel();
        }
    }

    private AdministrationPresenter createMainPresenter(IMainWindow mainWindow, IDomainAdmin domainAdminPanel,
                                                        IResultsDatabaseDescriptors resultsDatabaseDescriptorsPanel,
                                                        IClientSessionContext clientSessionContext,
                                                        IViewContext viewOperations) {
        // Assigning the field here, rather than only returning it, is what lets the view context
        // route later alerts into this view.
        view = new AdministrationView(clientSessionContext, viewOperations, domainAdminPanel, resultsDatabaseDescriptorsPanel);
        AdministrationPresenter presenter = new AdministrationPresenter(view, clientSessionContext);
        return presenter;
    }

    private IDomainAdmin createDomainAdminPanelPresenter(IClientSessionContext clientSessionContext, IViewContext viewContext) {
        dataProvider = new DomainDataProvider(dispatcher);
        DomainAdminView domainAdminPanelView = new DomainAdminView(createDomainListWidgetPresenter(clientSessionContext, viewContext),
                clientSessionContext,
                viewContext);
        // Passing this activity makes its save method run when the details contribution saves an
        // edited domain.
        domainDetailsContribution = new DomainDetailsContribution(this);
        IDomainAdmin domainAdminPanel = new DomainAdminPresenter(domainAdminPanelView, clientSessionContext,
                dataProvider,
                domainDetailsContribution,
                new EnvironmentsListContribution());
        return domainAdminPanel;
    }

    private IDomainList createDomainListWidgetPresenter(IClientSessionContext clientSessionContext, IViewContext viewContext) {
        DomainListView domainListWidgetView = new DomainListView();
        IDomainList domainListWidget = new DomainListPresenter(clientSessionContext, domainListWidgetView, new SingleSelectionModel<Domain>());
        return domainListWidget;
    }

    /**
     * Reads the clientSessionContext field rather than a parameter, so it must be called after
     * start has assigned that field.
     */
    private ResultsDatabaseDescriptorsPresenter createResultsDatabasesPanelPresenter(IViewContext viewContext) {
        return new ResultsDatabaseDescriptorsPresenter(new ResultsDatabaseDescriptorsView(clientSessionContext, viewContext), clientSessionContext);
    }

    /**
     * Copies each edited field of the domain into a wire object and wraps it in an alter-domain
     * action. It then centres a progress dialog and schedules the dispatch as a deferred command,
     * so the request is sent after the current event handling has finished.
     */
    @Override
    public void save(Domain alteration) {
        WireDomain wireDomain = new WireDomain(alteration.getId(), alteration.getName());
        wireDomain.setDescription(alteration.getDescription());
        wireDomain.isUsingDatabaseOverrides(alteration.isUsingDatabaseOverrides());
        wireDomain.setDatabaseDriverClass(alteration.getDatabaseDriverClass());
        wireDomain.setDatabaseUrl(alteration.getDatabaseUrl());
        wireDomain.setDatabaseUsername(alteration.getDatabaseUsername());
        wireDomain.setDatabasePassword(alteration.getDatabasePassword());
        Action<AlterDomainResult> action = new AlterDomainAction(wireDomain);
        ProgressDialog progress = new ProgressDialog("Saving domain...");
        progress.center();
        Scheduler.ScheduledCommand command = new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                dispatcher.execute(action, new DefaultAsyncCallback<AlterDomainResult>() {
                    @Override
                    public void onSuccess(AlterDomainResult result) {
                        // The server's domain is merged into the data provider whether or not the
                        // alteration succeeded, and the domain this returns is what the details
                        // contribution shows afterwards.
                        Domain finalDomain = dataProvider.updateDomainDetails(result.getDomain());
                        if (result.isDomainAltered()) {
                            domainDetailsContribution.showSuccessMessage();
                            // The database-details warning is only considered when the alteration
                            // succeeded, and it appears in addition to the success message.
                            if (result.isDatabaseDetailsInUse()) {
                                domainDetailsContribution.showDatabaseDetailsWarningMessage();
                            }
                        } else {
                            // A result that reports no alteration shows its failure messages
                            // instead of the success message.
                            domainDetailsContribution.showErrorMessages(result.getFailureMessages());
                        }
                        domainDetailsContribution.updateDomain(finalDomain);
                        progress.hide();
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        // The dialog is closed, then the base callback's failure handling runs.
                        progress.hide();
                        super.onFailure(caught);
                    }
                });
            }
        };
        clientSessionContext.getScheduler().scheduleDeferred(command);
    }

    /**
     * Stops the presenter and cleans up the view at most once each, then nulls them so a repeated
     * stop does nothing and any later alerts fall back to the main window.
     */
    @Override
    public void onStop() {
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
}
