/*
 * Drives the stub dashboard: it turns user actions on dashboard rows into dispatcher actions and
 * reacts to their results. Rows are turned into wire objects by visitors, the data provider and
 * the two factories. Each action carries the wire domain and environment, so setEnvironment must
 * run before any action is built. Start-stub requests also need setAgents to have run before their
 * dialog can appear. After most server changes the presenter fires a refresh request on the shared
 * event bus. It does not reload state itself, except that it redraws the data provider after
 * response-time and metric resets.
 */
package com.zaldarex.server.vie.client.presenter;

import com.google.gwt.core.client.Scheduler;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.IDispatcher;
import com.zaldarex.server.container.client.Preferences;
import com.zaldarex.server.container.client.event.ErrorEvent;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.shared.datamodel.WireDomain;
import com.zaldarex.server.container.shared.datamodel.WireEnvironment;
import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.BehaviourParameter;
import com.zaldarex.server.vie.client.datamodel.ConfigParameter;
import com.zaldarex.server.vie.client.datamodel.InputTagDefinition;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperationStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Stubbable;
import com.zaldarex.server.vie.client.place.Vie;
import com.zaldarex.server.vie.client.view.dashboard.IVieView;
import com.zaldarex.server.vie.client.widget.configtable.ConfigRow;
import com.zaldarex.server.vie.shared.action.GetStubDefinitionsAction;
import com.zaldarex.server.vie.shared.action.GetStubDefinitionsResult;
import com.zaldarex.server.vie.shared.action.ResetAgentAction;
import com.zaldarex.server.vie.shared.action.ResetAgentResult;
import com.zaldarex.server.vie.shared.action.ResetStubAction;
import com.zaldarex.server.vie.shared.action.ResetStubMetricsAction;
import com.zaldarex.server.vie.shared.action.ResetStubMetricsResult;
import com.zaldarex.server.vie.shared.action.ResetStubResult;
import com.zaldarex.server.vie.shared.action.SetResponseTimeAction;
import com.zaldarex.server.vie.shared.action.SetResponseTimeResult;
import com.zaldarex.server.vie.shared.action.StartStubAction;
import com.zaldarex.server.vie.shared.action.StartStubResult;
import com.zaldarex.server.vie.shared.action.StopAllStubsAction;
import com.zaldarex.server.vie.shared.action.StopAllStubsResult;
import com.zaldarex.server.vie.shared.action.StopStubAction;
import com.zaldarex.server.vie.shared.action.StopStubResult;
import com.zaldarex.server.vie.shared.datamodel.LogLevel;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;
import com.zaldarex.server.vie.shared.datamodel.WireBehaviourParameter;
import com.zaldarex.server.vie.shared.datamodel.WireComponent;
import com.zaldarex.server.vie.shared.datamodel.WireDatabase;
import com.zaldarex.server.vie.shared.datamodel.WireDatabaseStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireMetricValue;
import com.zaldarex.server.vie.shared.datamodel.WireOperation;
import com.zaldarex.server.vie.shared.datamodel.WireResponseDistribution;
import com.zaldarex.server.vie.shared.datamodel.WireResponseTime;
import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;
import com.zaldarex.server.vie.shared.datamodel.WireStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireStubInstanceUUID;
import com.zaldarex.server.vie.shared.datamodel.WireStubTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViePresenter implements
		IVieView.Presenter {
	
	/**
	 * Metric key under which a local placeholder status is written after a response-time change or
	 * a metrics reset, so the row can show progress at once.
	 */
	private static final String TASK_PHASE = "taskPhase";

	/**
	 * Metric key that resetMetrics reads; a value whose text is "0" makes the reset a no-op.
	 */
	private static final String COMPLETED_SINCE_RESET_COUNT = "completedSinceResetCount";

	
	/**
	 * Preference key in Preferences.GLOBAL holding the agent panel toggle; start reads it and
	 * showAgentsClicked writes it.
	 */
	private final static String SHOW_AGENT_PANEL_PREFERENCE = "DASHBOARD_SHOW_AGENT_PANEL";

	/** The domain. */
	private final String domainName;

	/** The environment. */
	private final String environmentName;

	/** The client session context. */
	private final IClientSessionContext clientSessionContext;

	/** The dispatcher. */
	private final IDispatcher dispatcher;

	/** The agent instance factory. */
	private final AgentInstanceFactory agentInstanceFactory;

	/**
	 * Converts stub definitions between wire and client form in both directions.
	 */
	private final StubDefinitionFactory stubDefinitionFactory;

	/** The view. */
	private final IVieView view;

	/** The preferences. */
	private final Preferences preferences;

	/**
	 * Supplies rows to the view, converts component and operation rows to wire form, and redraws
	 * on refresh.
	 */
	private final DashboardDataProvider dataProvider;

	/** The domain. */
	private WireDomain domain;
	/**
	 * Wire domain and environment used in nearly every action; both are null until setEnvironment
	 * is called. They are separate from the string names given to the constructor.
	 */
	private WireEnvironment environment;
	/**
	 * Last list passed to setAgents, held by reference; it stays null until then, and
	 * startStubClicked shows no dialog while it is null.
	 */
	private List<AgentInstanceModel> agents;

	/**
	 * Instantiates a new vie presenter.
	 * 
	 * @param domain
	 *            the domain
	 * @param environment
	 *            the environment
	 * @param clientSessionContext
	 *            the client session context
	 * @param stubDefinitionFactory
	 * @param agentInstanceFactory
	 * @param view
	 *            the view
	 * @param dataProvider
	 * @param preferences
	 */
	public ViePresenter(final String domain, final String environment,
			final IClientSessionContext clientSessionContext,
			final AgentInstanceFactory agentInstanceFactory,
			final StubDefinitionFactory stubDefinitionFactory,
			final IVieView view, final DashboardDataProvider dataProvider,
			Preferences preferences) {
		super();
		domainName = domain;
		environmentName = environment;
		this.clientSessionContext = clientSessionContext;
		this.dataProvider = dataProvider;
		// The dispatcher is taken once from the session context, so a later change to the
		// context's dispatcher is not seen here.
		dispatcher = clientSessionContext.getDispatcher();
		this.agentInstanceFactory = agentInstanceFactory;
		this.stubDefinitionFactory = stubDefinitionFactory;
		this.view = view;
		this.preferences = preferences;
	}

	/**
	 * Start.
	 */
	public void start() {
		// The presenter is attached before view.start() and the data provider after it.
		view.setPresenter(this);
		view.start();
		view.setDataProvider(dataProvider);
		// The preference is null when it was never stored. In that case the view keeps its own
		// default and nothing is written; otherwise the stored value is applied and stored again.
		Boolean showAgentPanel = preferences.getBoolean(Preferences.GLOBAL, SHOW_AGENT_PANEL_PREFERENCE);
		if (showAgentPanel != null) {
			showAgentsClicked(showAgentPanel);
		}
	}
	
	/**
	 * Asks listeners on the shared event bus to reload dashboard state; the presenter itself does
	 * not fetch anything here.
	 */
	private void refreshVieState() {
		clientSessionContext.getEventBus().fireEvent(new RefreshVieStateRequestEvent());
	}

	/**
	 * Stop.
	 */
	public void stop() {
		view.stop();
	}

	/**
	 * Fetches the stub definitions and suggested agents for the clicked row, then opens the start
	 * dialog with them. A progress dialog covers the round trip and is hidden on success and on
	 * failure.
	 */
	public void startStubClicked(final Stubbable row) {
		// The visitor builds the request from the row's concrete type: a standard component, a
		// standard operation or a database component, each sent in its own wire form.
		GetStubDefinitionsAction action = row.accept(new DashboardRowVisitorAdapter<GetStubDefinitionsAction>() {

			@Override
			public GetStubDefinitionsAction visit(StandardComponent component) {
				WireComponent wireOperation = dataProvider.toWireComponent(component);
				return new GetStubDefinitionsAction(domain, environment, wireOperation);
			}

			@Override
			public GetStubDefinitionsAction visit(StandardOperation operation) {
				WireOperation wireOperation = dataProvider.toWireOperation(operation);
				return new GetStubDefinitionsAction(domain, environment, wireOperation);
			}

			@Override
			public GetStubDefinitionsAction visit(DatabaseComponent component) {
				WireDatabase wireDatabase = dataProvider.toWireComponent(component);
				return new GetStubDefinitionsAction(domain, environment, wireDatabase);
			}
		});
		
		
		String message = "Retrieving stub details...";
		view.showProgressDialog(message);
		// The dispatch is deferred through the session scheduler, so it runs after the current
		// event handling has returned.
		Scheduler.ScheduledCommand command = new Scheduler.ScheduledCommand() {
			public void execute() {
				dispatcher.execute(action, new DefaultAsyncCallback<GetStubDefinitionsResult>() {
					public void onSuccess(GetStubDefinitionsResult result) {
						Collection<WireStubDefinition> wireStubs = result.getStubs();
						Set<StubDefinition> stubs = stubDefinitionFactory.create(wireStubs);
						Map<String, WireAgentInstance> wireAgentSuggestions = result.getSuggestedAgents();
						Map<String, AgentInstanceModel> agentSuggestions = new HashMap<String, AgentInstanceModel>();
						// Suggested agents stay keyed by project id while being converted, e.g. a
						// map of "p1" to a wire agent becomes "p1" to its AgentInstanceModel.
						for (String projectId : wireAgentSuggestions.keySet()) {
							WireAgentInstance instance = wireAgentSuggestions.get(projectId);
							AgentInstanceModel agentInstanceModel = agentInstanceFactory.create(instance);
							agentSuggestions.put(projectId, agentInstanceModel);
						}
						// If setAgents was never called, no dialog opens, but the progress dialog
						// is still hidden below.
						if (agents != null) {
							view.showStartStubsDialog(row, stubs, agents, agentSuggestions);
						}
						view.hideProgressDialog();
					}
					@Override
					public void onFailure(Throwable caught) {
						// The dialog is hidden before the error is handed to the default callback
						// handling, so a failure does not leave it open.
						view.hideProgressDialog();
						super.onFailure(caught);
					}
				});
			}
		};
		clientSessionContext.getScheduler().scheduleDeferred(command);
	}

	/**
	 * Lets the view ask whether a database component can have a stub run; the answer comes from
	 * the data provider.
	 */
	public boolean canRunDatabaseStub(DatabaseComponent component) {
		return dataProvider.canRunStub(component);
	}
	
	/**
	 * Show agents clicked.
	 * 
	 * @param isDown
	 *            the is down
	 */
	public void showAgentsClicked(boolean isDown) {
		// Both branches pass the same flag to the view; the flag is then stored so the next start
		// restores it.
		if (isDown) {
			view.setAgentsVisible(isDown);
		} else {
			view.setAgentsVisible(isDown);
		}
		preferences.set(Preferences.GLOBAL, SHOW_AGENT_PANEL_PREFERENCE, isDown);
	}

	/**
	 * Every input is converted to wire form before the progress dialog opens, so a conversion
	 * error, such as a null responseTime, is thrown here with no dialog left open. Only the log
	 * level is converted later, inside the deferred command.
	 */
	public void startStubs(StubDefinition stub, Set<AgentInstanceModel> agents,
			Map<InputTagDefinition, String> inputTags,
			List<Triple<String, BehaviourParameter, String>> behaviourParameterValues,
			ResponseTime responseTime, final String group, final ConfigRow<ConfigParameter> logLevelRow) {
		final WireStubDefinition wireStub = stubDefinitionFactory.toWireStubDefinition(stub);
		final Set<WireAgentInstance> wireAgents = agentInstanceFactory.toWireAgentInstances(agents);
		final List<WireStubTag> wireInputTags = convertInputTags(inputTags);
		final List<Triple<String, WireBehaviourParameter, String>> wireBehaviourParameters = convertBehaviourParameters(behaviourParameterValues);
		final WireResponseTime wireResponseTime = convertResponseTime(responseTime);
		String message = "Sending 'start stub' command...";
		view.showProgressDialog(message);
		Scheduler.ScheduledCommand command = new Scheduler.ScheduledCommand() {
			public void execute() {
				dispatcher.execute(new StartStubAction(
						domain, environment, wireStub,
						wireAgents, wireInputTags, wireBehaviourParameters, wireResponseTime, group, createWireLogLevel(logLevelRow)), new DefaultAsyncCallback<StartStubResult>() {
					@Override
					public void onSuccess(StartStubResult result) {
						// A result that is not ok posts an ErrorEvent, but the refresh is still
						// requested, so the dashboard shows whatever state the server reached.
						if (!result.isOk()) {
							clientSessionContext.getEventBus().fireEvent(new ErrorEvent("Could not start stubs"));
						}
						refreshVieState();
						view.hideProgressDialog();
					}
					@Override
					public void onFailure(Throwable caught) {
						view.hideProgressDialog();
						super.onFailure(caught);
					};
				});
			};
		};
		clientSessionContext.getScheduler().scheduleDeferred(command);
	}
	
	/**
	 * Maps the row's text to a LogLevel by exact, case-sensitive match, so "debug" or any other
	 * text gives null. A null row also gives null. That null is passed on unchanged in
	 * StartStubAction.
	 */
	protected LogLevel createWireLogLevel(ConfigRow<ConfigParameter> loglevel) {
		if (loglevel != null) {
			String logLevelValue = loglevel.getValue();
			if ("DEBUG".equals(logLevelValue)) {
				return LogLevel.DEBUG;
			}
			if ("NORMAL".equals(logLevelValue)) {
				return LogLevel.NORMAL;
			}
			if ("NONE".equals(logLevelValue)) {
				return LogLevel.NONE;
			}
		}
		return null;
	}

	/**
	 * Each entry becomes a tag of the definition's key, the entered value and the definition's
	 * default. The list follows the map's iteration order, and an empty map gives an empty list.
	 */
	private List<WireStubTag> convertInputTags(Map<InputTagDefinition, String> inputTags) {
		List<WireStubTag> wireTags = new ArrayList<WireStubTag>(inputTags.size());
		for (Map.Entry<InputTagDefinition, String> entry : inputTags.entrySet()) {
			InputTagDefinition tagDefinition = entry.getKey();
			wireTags.add(new WireStubTag(tagDefinition.getKey(), entry.getValue(), tagDefinition.getDefaultValue()));
		}
		return wireTags;
	}
	
	/**
	 * Only the middle element of each triple is converted, from key, description and default
	 * value; the first and third strings are copied unchanged.
	 */
	private List<Triple<String, WireBehaviourParameter, String>> convertBehaviourParameters(List<Triple<String, BehaviourParameter, String>> behaviourParameterValues) {
		Function<Triple<String, BehaviourParameter, String>, Triple<String, WireBehaviourParameter, String>> convertTriplesFunction = new Function<Triple<String,BehaviourParameter,String>, Triple<String,WireBehaviourParameter,String>>() {
			@Override
			public Triple<String, WireBehaviourParameter, String> apply(
					Triple<String, BehaviourParameter, String> input) {
				BehaviourParameter parameter = input.getSecond();
				WireBehaviourParameter wireParameter = new WireBehaviourParameter(parameter.getKey(), parameter.getDescription(), parameter.getDefaultValue());
				return new Triple<String, WireBehaviourParameter, String>(input.getFirst(), wireParameter, input.getThird());
			}
		};
		return CollectionUtils.transform(behaviourParameterValues, convertTriplesFunction);
	}

	/**
	 * Convert response time.
	 * 
	 * @param responseTime
	 *            the response time
	 * @return the wire response time
	 */
	private WireResponseTime convertResponseTime(ResponseTime responseTime) {
		WireResponseDistribution wireResponseType = null;
		switch (responseTime.getType()) {
		case FIXED:
			wireResponseType = WireResponseDistribution.FIXED;
			break;
		case GAUSSIAN:
			wireResponseType = WireResponseDistribution.GAUSSIAN;
			break;
		case UNIFORM:
			wireResponseType = WireResponseDistribution.UNIFORM;
			break;
		default:
			break;
		}

		WireResponseTime wireResponseTime = new WireResponseTime(
				wireResponseType, responseTime.getMin(), responseTime.getMax());
		return wireResponseTime;
	}

	/**
	 * A stub without an agent instance is reset through clearStubState rather than stopped.
	 * Otherwise the stop action is sent for the agent's own domain and environment, which may
	 * differ from the presenter's.
	 */
	public void stopStub(StubInstance stub) {
		AgentInstanceModel agentInstance = stub.getAgentInstance();
		if (agentInstance == null) {
			clearStubState(stub);
		} else {
			// without an agent instance, fall back to this presenter's domain and environment
			final WireDomain stubDomain;
			final WireEnvironment stubEnvironment;
			
			if (stub.getAgentInstance() == null) {
				stubDomain = this.domain;
				stubEnvironment = this.environment;
			} else {
				stubDomain = stub.getAgentInstance().getDomain();
				stubEnvironment = stub.getAgentInstance().getEnvironment();
			}
	
			final StopStubAction action = agentInstanceFactory
					.createStopStubAction(stub, stubDomain, stubEnvironment);
	
			// Success only requests a refresh; failures fall to the default callback handling.
			dispatcher.execute(action, new DefaultAsyncCallback<StopStubResult>() {
				@Override
				public void onSuccess(StopStubResult result) {
					refreshVieState();
				}
			});
		}
	}

	/**
	 * Builds a reset for a standard-operation or a database stub instance, using the presenter's
	 * domain and environment, and requests a refresh once the server confirms it.
	 */
	private void clearStubState(StubInstance stub) {		
		ResetStubAction action = stub.accept(new DashboardRowVisitorAdapter<ResetStubAction>() {
			@Override
			public ResetStubAction visit(StandardOperationStubInstance stub) {
				WireStubInstance wireStub = agentInstanceFactory.toWireStubInstance(stub);
				return new ResetStubAction(domain, environment, wireStub);
			}

			@Override
			public ResetStubAction visit(DatabaseStubInstance stub) {
				WireDatabaseStubInstance wireStub = agentInstanceFactory.toWireDatabaseStubInstance(stub);
				return new ResetStubAction(domain, environment, wireStub);
			}
		});
		
		dispatcher.execute(action, new DefaultAsyncCallback<ResetStubResult>() {
			@Override
			public void onSuccess(ResetStubResult result) {
				refreshVieState();
			}
		});
	}

	/**
	 * Sends a reset for the agent's wire form. Success triggers no refresh and no view change.
	 */
	public void clearAgent(AgentInstanceModel agentModel) {
		WireAgentInstance wireInstance = agentInstanceFactory.toWireAgentInstance(agentModel);
		ResetAgentAction action = new ResetAgentAction(wireInstance);
		dispatcher.execute(action, new DefaultAsyncCallback<ResetAgentResult>() {
			@Override
			public void onSuccess(ResetAgentResult result) {
				
			}
		});
	}

	/**
	 * The same ResponseTime is converted for either kind of stub instance. As in
	 * convertResponseTime, it must not be null.
	 */
	public void changeResponseTime(final StubInstance stub, final ResponseTime responseTime) {
		SetResponseTimeAction action = stub.accept(new DashboardRowVisitorAdapter<SetResponseTimeAction>() {
			@Override
			public SetResponseTimeAction visit(StandardOperationStubInstance stub) {
				WireStubInstance wireStub = agentInstanceFactory.toWireStubInstance(stub);
				WireResponseTime wireResponseTime = convertResponseTime(responseTime);
				return new SetResponseTimeAction(domain, environment, wireStub, wireResponseTime);
			}
			@Override
			public SetResponseTimeAction visit(DatabaseStubInstance stub) {
				WireDatabaseStubInstance wireStub = agentInstanceFactory.toWireDatabaseStubInstance(stub);
				WireResponseTime wireResponseTime = convertResponseTime(responseTime);
				return new SetResponseTimeAction(domain, environment, wireStub, wireResponseTime);
			}
		});
		
		
		dispatcher.execute(action, new DefaultAsyncCallback<SetResponseTimeResult>() {
			@Override
			public void onSuccess(SetResponseTimeResult result) {
				// The placeholder is written into the row's own metrics map and the provider
				// redrawn, so the row shows "Setting..." without waiting for new server state.
				stub.getMetrics().put(TASK_PHASE, new WireMetricValue("Setting...", "Reponse time is being set"));
				dataProvider.refresh();
			}
		});
	}

	/**
	 * Finds the stub's UUID through its wire form, then asks the server to reset its metrics
	 * unless the completed count already reads zero.
	 */
	public void resetMetrics(final StubInstance stub) {
		
		WireStubInstanceUUID stubInstanceUUID = stub.accept(new DashboardRowVisitorAdapter<WireStubInstanceUUID>() {
			@Override
			public WireStubInstanceUUID visit(StandardOperationStubInstance stub) {
				WireStubInstance wireStub = agentInstanceFactory.toWireStubInstance(stub);
				return wireStub.getStubInstanceUuid();
			}

			@Override
			public WireStubInstanceUUID visit(DatabaseStubInstance stub) {
				WireDatabaseStubInstance wireStub = agentInstanceFactory.toWireDatabaseStubInstance(stub);
				return wireStub.getStubInstanceUuid();
			}
		});
		
		ResetStubMetricsAction action = new ResetStubMetricsAction(domain, environment, stubInstanceUUID);
		/* skip the reset when the completed count is already 0 */
		WireMetricValue current = stub.getMetrics().get(COMPLETED_SINCE_RESET_COUNT);
		if (current != null && "0".equals(current.toString())) {
			return;
		}
		dispatcher.execute(action, new DefaultAsyncCallback<ResetStubMetricsResult>() {
			@Override
			public void onSuccess(ResetStubMetricsResult result) {
				// Same placeholder pattern as changeResponseTime, followed here by a full refresh
				// request.
				stub.getMetrics().put(TASK_PHASE, new WireMetricValue("Resetting...", "Metric values are being reset"));
				dataProvider.refresh();
				refreshVieState();
			}
		});
	}

	/**
	 * Navigates to the Vie place using the constructor's string names and the component's name,
	 * not the wire domain and environment.
	 */
	public void viewLog(StandardComponent component) {
		clientSessionContext.getPlaceController().goTo(new Vie(domainName, environmentName, component.getName()));
	}

	/**
	 * Each stopAllStubs overload differs only in the scope it puts in the action (a component,
	 * everything, or an operation) and in the confirmation text.
	 */
	public void stopAllStubs(StandardComponent component) {
		String message = "Are you sure you want to stop ALL stubs for Component: " + component.getName() + "?";
		final WireComponent wireComponent = dataProvider.toWireComponent(component);
		final StopAllStubsAction action = new StopAllStubsAction(domain, environment, wireComponent);
		confirmStopStubs(message, action);
	}
	
	public void stopAllStubs() {
		String message = "Are you sure you want to stop ALL stubs? (This will also remove stubs in error state, " +
				"cancel any pending deployments, and clear any deployed projects.)";
		final StopAllStubsAction action = new StopAllStubsAction(domain, environment);
		confirmStopStubs(message, action);
	}

	public void stopAllStubs(StandardOperation operation) {
		String message = "Are you sure you want to stop ALL stubs for Operation: " + operation.getName() + "?";
		final WireOperation wireOperation = dataProvider.toWireOperation(operation);
		final StopAllStubsAction action = new StopAllStubsAction(domain, environment, wireOperation);
		confirmStopStubs(message, action);
		
	}

	/**
	 * Nothing is sent until the user confirms; cancel does nothing. On success a refresh is
	 * requested.
	 */
	private void confirmStopStubs(String message, final StopAllStubsAction action) {
		ConfirmDialog dialog = new ConfirmDialog(message, new ConfirmDialog.ResponseCallback() {
			@Override
			public void ok() {
				dispatcher.execute(action, new DefaultAsyncCallback<StopAllStubsResult>() {
					@Override
					public void onSuccess(StopAllStubsResult result) {
						refreshVieState();
					}
				});
			}
			
			@Override
			public void cancel() {}
		});
		// The dialog is centred on screen; control returns at once, and the action is sent later
		// from the ok callback.
		dialog.center();
	}

	/**
	 * Sets the environment.
	 * 
	 * @param domain
	 *            the domain
	 * @param environment
	 *            the environment
	 */
	public void setEnvironment(final WireDomain domain,
			final WireEnvironment environment) {
		this.domain = domain;
		this.environment = environment;
	}

	/**
	 * Keeps the given list by reference for later start dialogs and shows it in the view.
	 */
	public void setAgents(List<AgentInstanceModel> agents) {
		this.agents = agents;
		view.showAgents(agents);
	}

	@Override
	public String getDomain() {
		return domainName;
	}

	@Override
	public String getEnvironment() {
		return environmentName;
	}

}
