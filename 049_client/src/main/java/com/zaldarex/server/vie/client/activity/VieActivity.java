/*
 * Runs the live dashboard for the domain and environment named by the place. start builds the
 * presenter, view and data provider, sends a one-time structure request and shows the view. When
 * the structure arrives it is stored in the data provider and a repeating state request begins,
 * each result updating the provider and the presenter's agent list. A RefreshVieStateRequestEvent
 * restarts that repeating request, and onStop cancels it and stops the presenter.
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
import com.zaldarex.server.container.shared.datamodel.WireDomain;
import com.zaldarex.server.container.shared.datamodel.WireEnvironment;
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
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;

import java.util.List;

public class VieActivity extends AbstractActivity implements RefreshVieStateRequestHandler {
	
	private DashboardDataProvider dataProvider;
	private ViePresenter presenter;
	private final Vie place;
	private final IClientSessionContext clientSessionContext;
	private final RepeatingDispatcher repeatingDispatcher;
	private AgentInstanceFactory agentInstanceFactory;
	private final IMainWindow.Presenter mainWindowPresenter;
	private IVieView view;
	private final Preferences preferences;
	private boolean stopped;

	public VieActivity(Vie place, IClientSessionContext clientSessionContext, IMainWindow.Presenter mainWindowPresenter, Preferences preferences) {
		this.place = place;
		this.clientSessionContext = clientSessionContext;
		this.mainWindowPresenter = mainWindowPresenter;
		this.preferences = preferences;
		// One repeating dispatcher per activity; it carries the timed state request that onStop
		// cancels and refreshVieState restarts.
		repeatingDispatcher = new RepeatingDispatcher(clientSessionContext);
	}

	@Override
	public void start(AcceptsOneWidget panel, EventBus eventBus) {
		stopped = false;
		StubDefinitionFactory stubDefinitionFactory = new StubDefinitionFactory(new JavascriptDateFormatter());
		// One stub definition factory feeds both the agent factory and the presenter, and the
		// agent factory is shared with the data provider.
		agentInstanceFactory = new AgentInstanceFactory(stubDefinitionFactory);
		dataProvider = new DashboardDataProvider(agentInstanceFactory);
		view = new VieView(mainWindowPresenter.getView());

		presenter = new ViePresenter(place.getDomain(), place.getEnvironment(), clientSessionContext, agentInstanceFactory, stubDefinitionFactory, view, dataProvider, preferences);

		// Get the dashboard structure once rather than repeatedly
		clientSessionContext.getDispatcher().execute(new GetVieStructureAction(place.getDomain(), place.getEnvironment()), new DefaultAsyncCallback<GetVieStructureResult>(){

			@Override
			public void onSuccess(GetVieStructureResult result) {
				// onStop does not cancel this request, so a reply arriving after stop is dropped
				// here; otherwise it would start state polling after the repeating dispatcher was
				// already cancelled.
				if (stopped) {
					return;
				}
				dataProvider.setVieStructure(result);
				
				// The result supplies the WireDomain and WireEnvironment objects that the state
				// request takes; the place holds only their names.
				presenter.setEnvironment(result.getDomain(), result.getEnvironment());
				
				startVieStateTimer(result.getDomain(), result.getEnvironment());
			}
		});

		// Register for any relevant events
		eventBus.addHandler(RefreshVieStateRequestEvent.TYPE, this);

		// Runs before the asynchronous structure reply, so the presenter starts without an
		// environment or agents, which reach it later through setEnvironment and setAgents.
		presenter.start();

		// Pass the view off to be displayed
		panel.setWidget(view);
	}

	private void startVieStateTimer(WireDomain domain, WireEnvironment environment) {
		repeatingDispatcher.executeRepeating(new GetVieStateAction(domain, environment), new DefaultAsyncCallback<GetVieStateResult>(){
			
			@Override
			public void onSuccess(GetVieStateResult result) {
				// The data provider is updated before agent models are built and handed to the
				// presenter, so anything reading the provider during setAgents sees the same
				// state.
				dataProvider.setVieState(result);
				
				List<WireAgentInstance> instances = result.getWireAgents();
				List<AgentInstanceModel> agents = agentInstanceFactory.createAgents(instances);
				presenter.setAgents(agents);
			}
		});
	}

	@Override
	public void onStop() {
		// stopped blocks a late structure reply; cancelling the repeating dispatcher ends state
		// polling.
		stopped = true;
		repeatingDispatcher.cancel();
		presenter.stop();
	}

	@Override
	public void refreshVieState() {
		// Triggered by a RefreshVieStateRequestEvent on the bus; the repeating dispatcher runs the
		// state request again.
		repeatingDispatcher.restart();
	}

}
