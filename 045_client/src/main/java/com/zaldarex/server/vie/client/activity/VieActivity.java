/*
 * Drives the screen showing running stubs and agents for one domain and environment. start builds
 * the factories, view and presenter, then asks the server once for the structure. Only when that
 * reply arrives does startVieStateTimer begin polling the state through the RepeatingDispatcher,
 * and each poll result goes to the data provider and the presenter. onStop sets the stopped flag,
 * cancels polling and stops the presenter. A RefreshVieStateRequestEvent restarts polling.
 */
package com.zaldarex.server.vie.client.activity;

import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.JavascriptDateFormatter;
import com.zaldarex.server.container.client.Preferences;
import com.zaldarex.server.container.client.RepeatingDispatcher;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IMainWindow;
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
 * Activity for viewing running stubs and agents.
 */
public class VieActivity extends AbstractActivity implements RefreshVieStateRequestHandler {
	// state
	private IVieView view;
	private ViePresenter presenter;
	/**
	 * Set by onStop and cleared by start, so a structure reply that arrives after the activity has
	 * stopped starts no polling.
	 */
	private boolean stopped;

	// dependencies
	private final Vie place;
	private final IClientSessionContext clientSessionContext;
	private final RepeatingDispatcher repeatingDispatcher;
	private final IMainWindow.Presenter mainWindowPresenter;
	private final Preferences preferences;
	/**
	 * Not final because start builds a new instance each time; the poll callback reads the field
	 * when each result arrives.
	 */
	private DashboardDataProvider dataProvider;
	private AgentInstanceFactory agentInstanceFactory;

	/**
	 * The RepeatingDispatcher is made once here rather than in start, so onStop and
	 * refreshVieState act on the same dispatcher that startVieStateTimer used.
	 */
	public VieActivity(Vie place, // NOPMD UseDependencyInjection
			IClientSessionContext clientSessionContext,
			IMainWindow.Presenter mainWindowPresenter, Preferences preferences) {
		this.place = place;
		this.clientSessionContext = clientSessionContext;
		this.mainWindowPresenter = mainWindowPresenter;
		this.preferences = preferences;
		repeatingDispatcher = new RepeatingDispatcher(clientSessionContext);
	}

	@Override
	public void start(AcceptsOneWidget panel, EventBus eventBus) {
		stopped = false;
		StubDefinitionFactory stubDefinitionFactory = new StubDefinitionFactory(
				new JavascriptDateFormatter());
		agentInstanceFactory = new AgentInstanceFactory(stubDefinitionFactory);
		dataProvider = new DashboardDataProvider(agentInstanceFactory);
		view = new VieView(mainWindowPresenter.getView(),
				new JavascriptDateFormatter());
		presenter = new ViePresenter(
				place.getDomain(),
				place.getEnvironment(),
				clientSessionContext,
				agentInstanceFactory,
				stubDefinitionFactory,
				view,
				dataProvider,
				preferences);

		// load vie structure, and once we have that call the "get vie state"
		// action repeatedly.
		clientSessionContext.getDispatcher().execute(
			new GetVieStructureAction(place.getDomain(), place.getEnvironment()),
			new DefaultAsyncCallback<GetVieStructureResult>() {
				@Override
				public void onSuccess(GetVieStructureResult result) {
					// Skip replies that arrive after onStop, which otherwise would start a timer
					// that nothing cancels.
					if (stopped) {
						return;
					}
					// The structure is stored before polling starts, so the data provider holds it
					// before the first state result reaches it.
					dataProvider.setVieStructure(result);
					startVieStateTimer(result.getDomain(), result.getEnvironment());
				}
			});

		// The handler is registered on the bus given to start, so refreshVieState only runs while
		// that bus delivers events.
		eventBus.addHandler(RefreshVieStateRequestEvent.TYPE, this);

		presenter.start();
		panel.setWidget(view);
	}

	/**
	 * Uses the domain and environment from the structure reply, not from the place, for the
	 * repeated state action.
	 */
	private void startVieStateTimer(DomainDetails domain, EnvironmentDetails environment) {
		repeatingDispatcher.executeRepeating(
				new GetVieStateAction(domain, environment),
				new DefaultAsyncCallback<GetVieStateResult>() {
					@Override
					public void onSuccess(GetVieStateResult result) {
						// Each poll feeds the whole result to the data provider, then converts the
						// wire agents to models and passes agents and running scenarios to the
						// presenter.
						dataProvider.setVieState(result);

						List<WireAgentInstance> instances = result.getWireAgents();
						List<AgentInstanceModel> agents = agentInstanceFactory.createAgents(instances);

						presenter.setAgents(agents);
						List<ScenarioReference> runningScenarios = result.getRunningScenarios();
						presenter.setRunningScenarios(runningScenarios);
					}
				});
	}

	@Override
	public void onStop() {
		// Set before cancelling, so a pending structure reply already sees the activity as
		// stopped.
		stopped = true;
		repeatingDispatcher.cancel();
		presenter.stop();
	}

	@Override
	public void refreshVieState() {
		// Relies on polling having been started by the structure reply; this only asks the
		// dispatcher to restart it.
		repeatingDispatcher.restart();
	}
}
