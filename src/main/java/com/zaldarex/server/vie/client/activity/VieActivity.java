/*
 * Shows the VIE dashboard for the place's domain and environment and keeps it current. start
 * builds the view, presenter and data provider. Two deferred steps then show a progress dialog and
 * fetch the structure once. On success, startVieStateTimer polls the state through
 * repeatingDispatcher and passes agents and running scenarios to the presenter. The stopped flag
 * is shared between onStop and the structure callback. Refresh events restart the polling.
 */
package com.zaldarex.server.vie.client.activity;

import com.google.gwt.core.client.GWT;
import com.zaldarex.server.vie.client.nls.GHMessages;
import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.JavascriptDateFormatter;
import com.zaldarex.server.container.client.Preferences;
import com.zaldarex.server.container.client.RepeatingDispatcher;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IMainWindow;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.place.Vie;
import com.zaldarex.server.vie.client.presenter.AgentInstanceFactory;
import com.zaldarex.server.vie.client.presenter.DashboardDataProvider;
import com.zaldarex.server.vie.client.presenter.RefreshVieStateRequestEvent;
import com.zaldarex.server.vie.client.presenter.RefreshVieStateRequestHandler;
import com.zaldarex.server.vie.client.presenter.StubDefinitionFactory;
import com.zaldarex.server.vie.client.presenter.ViePresenter;
import com.zaldarex.server.vie.client.view.dashboard.IVieView;
import com.zaldarex.server.vie.client.view.dashboard.VieView;
import com.zaldarex.server.vie.shared.action.GetVieStateAction;
import com.zaldarex.server.vie.shared.action.GetVieStateResult;
import com.zaldarex.server.vie.shared.action.GetVieStructureAction;
import com.zaldarex.server.vie.shared.action.GetVieStructureResult;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;

import java.util.List;

/**
 * Registered as the refresh handler in start, so RefreshVieStateRequestEvent reaches
 * refreshVieState.
 */
public class VieActivity extends AbstractActivity implements RefreshVieStateRequestHandler {

    ///////////// Variables /////////////////////////////////////////////////

    private IVieView view;
    private ViePresenter presenter;

    private final Vie place;
    private final IClientSessionContext clientSessionContext;
    private final RepeatingDispatcher repeatingDispatcher;
    private final IMainWindow.Presenter mainWindowPresenter;
    private final Preferences preferences;
    private DashboardDataProvider dataProvider;
    private AgentInstanceFactory agentInstanceFactory;
    /**
     * Written by start and onStop and read in the structure callback. That response can arrive
     * after the activity has stopped, and without the check polling would start with nothing left
     * to cancel it.
     */
    private boolean stopped;

    public VieActivity(final Vie place, final IClientSessionContext clientSessionContext,
                       final IMainWindow.Presenter mainWindowPresenter, final Preferences preferences) {

        this.place = place;
        this.clientSessionContext = clientSessionContext;
        this.mainWindowPresenter = mainWindowPresenter;
        this.preferences = preferences;

        // Created once per activity rather than in start, so onStop and refreshVieState act on the
        // same dispatcher that startVieStateTimer uses.
        repeatingDispatcher = new RepeatingDispatcher(clientSessionContext);
    }

    /////////// AbstractActivity Implementation ///////////////////////////

    @Override
    public void start(final AcceptsOneWidget panel, final EventBus eventBus) {

        // Cleared on every start so that a restarted instance can begin polling again.
        stopped = false;

        // The same factory instance is passed to both agentInstanceFactory and the presenter.
        final StubDefinitionFactory stubDefinitionFactory = new StubDefinitionFactory(new JavascriptDateFormatter());
        agentInstanceFactory = new AgentInstanceFactory(stubDefinitionFactory);
        // Filled by the callbacks below: first with the structure, then with each state result.
        dataProvider = new DashboardDataProvider(agentInstanceFactory, GWT.<GHMessages>create(GHMessages.class));

        view = new VieView(mainWindowPresenter.getView(), new JavascriptDateFormatter());
        presenter = new ViePresenter(place.getDomain(), place.getEnvironment(), clientSessionContext,
                agentInstanceFactory, stubDefinitionFactory, view, dataProvider, preferences);

        // Deferred so it runs after start has returned and panel.setWidget(view) has shown the
        // dashboard.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

            @Override
            public void execute() {

                final ProgressDialog progressDialog = new ProgressDialog("Loading components and operations");
                progressDialog.center();

                // Defer the request so the progress dialog gets rendered first.
                Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                    @Override
                    public void execute() {
                        clientSessionContext.getDispatcher().execute(
                                new GetVieStructureAction(place.getDomain(), place.getEnvironment()),
                                new DefaultAsyncCallback<GetVieStructureResult>() {

                                    @Override
                                    public void onSuccess(final GetVieStructureResult result) {

                                        // Stored before polling starts, so each state result
                                        // passed to setVieState follows a structure already held
                                        // by the provider.
                                        dataProvider.setVieStructure(result);
                                        if (!stopped) {
                                            // Polls with the domain and environment returned in
                                            // the result, not those from the place.
                                            startVieStateTimer(result.getDomain(), result.getEnvironment());
                                        }
                                        // This callback hides the dialog on success and on failure.
                                        progressDialog.hide();
                                    }

                                    @Override
                                    public void onFailure(final Throwable caught) {
                                        // Hidden before the default failure handling runs.
                                        progressDialog.hide();
                                        super.onFailure(caught);
                                    }
                                });
                    }
                });
            }
        });

        // Added before presenter.start and setWidget, while the structure request is still
        // deferred, so a refresh event may arrive before polling has begun.
        eventBus.addHandler(RefreshVieStateRequestEvent.TYPE, this);
        presenter.start();
        panel.setWidget(view);
    }

    /**
     * Only called once the structure has loaded and the activity is not stopped.
     */
    private void startVieStateTimer(final DomainDetails domain, final EnvironmentDetails environment) {

        // The callback handles every response of the repeated GetVieStateAction, not just one.
        repeatingDispatcher.executeRepeating(new GetVieStateAction(domain, environment),
                new DefaultAsyncCallback<GetVieStateResult>() {
                    @Override
                    public void onSuccess(final GetVieStateResult result) {

                        // The raw state goes to the data provider. The lines below also push
                        // converted parts straight to the presenter.
                        dataProvider.setVieState(result);

                        final List<WireAgentInstance> instances = result.getWireAgents();
                        // Converts wire agents into the client models the presenter shows.
                        final List<AgentInstanceModel> agents = agentInstanceFactory.createAgents(instances);
                        presenter.setAgents(agents);

                        // Passed through to the presenter as given.
                        final List<ScenarioReference> runningScenarios = result.getRunningScenarios();
                        presenter.setRunningScenarios(runningScenarios);
                    }
                });
    }

    @Override
    public void onStop() {

        // Set before cancelling, so a structure response that arrives afterwards does not start
        // new polling.
        stopped = true;
        // Stops the state polling before the presenter is stopped.
        repeatingDispatcher.cancel();
        presenter.stop();
    }

    @Override
    public void refreshVieState() {

        // Acts on the polling that startVieStateTimer set up on repeatingDispatcher instead of
        // sending a separate GetVieStateAction.
        repeatingDispatcher.restart();
    }

}
