/*
 * Turns user actions on the dashboard into dispatcher actions for stubs, agents, scenarios and the
 * environment lock, and sends the results back to the view. It shows progress or confirmation
 * dialogs around those calls. After a successful call it fires a refresh request on the event bus
 * or refreshes the data provider. The current domain and environment details reach the presenter
 * only through the environment change listener that start() registers, and the agent list arrives
 * through setAgents; dialogs and actions built before then see null. Start-stub, clone and
 * start-scenario calls are first sent with errors not overridden, and the view gets a callback
 * that resends the same request with the override set.
 */
package com.zaldarex.server.vie.client.presenter;

import com.google.gwt.core.client.Scheduler;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.IDispatcher;
import com.zaldarex.server.container.client.Preferences;
import com.zaldarex.server.container.client.RepeatingDispatcher;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.client.view.dialog.ErrorDialog;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLock;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetailsId;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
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
import com.zaldarex.server.vie.client.events.UserUnlockingEnvironmentEvent;
import com.zaldarex.server.vie.client.place.Vie;
import com.zaldarex.server.vie.client.view.dashboard.IVieView;
import com.zaldarex.server.vie.client.view.dialog.AgentSelectionProblemsDialogCallback;
import com.zaldarex.server.vie.shared.action.CloneStubInstanceAction;
import com.zaldarex.server.vie.shared.action.CloneStubInstanceResult;
import com.zaldarex.server.vie.shared.action.DeleteScenarioAction;
import com.zaldarex.server.vie.shared.action.DeleteScenarioResult;
import com.zaldarex.server.vie.shared.action.GetEnvironmentLockDetailsAction;
import com.zaldarex.server.vie.shared.action.GetEnvironmentLockDetailsResult;
import com.zaldarex.server.vie.shared.action.GetScenariosAction;
import com.zaldarex.server.vie.shared.action.GetScenariosResult;
import com.zaldarex.server.vie.shared.action.GetStubDefinitionsAction;
import com.zaldarex.server.vie.shared.action.GetStubDefinitionsResult;
import com.zaldarex.server.vie.shared.action.LockEnvironmentAction;
import com.zaldarex.server.vie.shared.action.LockEnvironmentResult;
import com.zaldarex.server.vie.shared.action.RequestEnvironmentUnlockAction;
import com.zaldarex.server.vie.shared.action.RequestEnvironmentUnlockResult;
import com.zaldarex.server.vie.shared.action.ResetAgentAction;
import com.zaldarex.server.vie.shared.action.ResetAgentResult;
import com.zaldarex.server.vie.shared.action.ResetStubAction;
import com.zaldarex.server.vie.shared.action.ResetStubMetricsAction;
import com.zaldarex.server.vie.shared.action.ResetStubMetricsResult;
import com.zaldarex.server.vie.shared.action.ResetStubResult;
import com.zaldarex.server.vie.shared.action.SaveNewScenarioAction;
import com.zaldarex.server.vie.shared.action.SaveNewScenarioResult;
import com.zaldarex.server.vie.shared.action.SetResponseTimeAction;
import com.zaldarex.server.vie.shared.action.SetResponseTimeResult;
import com.zaldarex.server.vie.shared.action.StartScenarioAction;
import com.zaldarex.server.vie.shared.action.StartScenarioResult;
import com.zaldarex.server.vie.shared.action.StartStubAction;
import com.zaldarex.server.vie.shared.action.StartStubResult;
import com.zaldarex.server.vie.shared.action.StopAllStubsAction;
import com.zaldarex.server.vie.shared.action.StopAllStubsResult;
import com.zaldarex.server.vie.shared.action.StopScenariosAction;
import com.zaldarex.server.vie.shared.action.StopScenariosResult;
import com.zaldarex.server.vie.shared.action.StopStubAction;
import com.zaldarex.server.vie.shared.action.StopStubResult;
import com.zaldarex.server.vie.shared.action.UnlockEnvironmentAction;
import com.zaldarex.server.vie.shared.action.UnlockEnvironmentResult;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.server.vie.shared.datamodel.AgentGroupCriteria;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.datamodel.StopStubsChoice;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptorGroup;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;
import com.zaldarex.server.vie.shared.datamodel.WireComponent;
import com.zaldarex.server.vie.shared.datamodel.WireDatabase;
import com.zaldarex.server.vie.shared.datamodel.WireDatabaseStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;
import com.zaldarex.server.vie.shared.datamodel.WireMetricValue;
import com.zaldarex.server.vie.shared.datamodel.WireOperation;
import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;
import com.zaldarex.server.vie.shared.datamodel.WireStubInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the view, dispatcher and data provider for one domain and environment. The only mutable
 * state is the three fields that are filled in after construction, and every action method reads
 * them.
 */
public class ViePresenter implements IVieView.Presenter {

  /**
   * Metric key written into a stub's local metrics so the row shows a transient status before the
   * server's next values arrive.
   */
  private static final String TASK_PHASE = "taskPhase";
  /**
   * Metric key read by resetMetrics to decide whether the reset call can be skipped.
   */
  private static final String COMPLETED_SINCE_RESET_COUNT = "completedSinceResetCount";
  /**
   * Preference key, stored under Preferences.GLOBAL, that remembers whether the agent panel was
   * last shown.
   */
  private static final String SHOW_AGENT_PANEL_PREFERENCE = "DASHBOARD_SHOW_AGENT_PANEL";
  /**
   * Names given at construction, used only for place navigation and the getDomain/getEnvironment
   * accessors; the details objects below are separate and change over time.
   */
  private final String domainName;
  private final String environmentName;
  private final IClientSessionContext clientSessionContext;
  /**
   * Taken once from the session context in the constructor; the scenario management methods fetch
   * the dispatcher from the context again instead.
   */
  private final IDispatcher dispatcher;
  private final AgentInstanceFactory agentInstanceFactory;
  private final StubDefinitionFactory stubDefinitionFactory;
  private final IVieView view;
  private final Preferences preferences;
  private final DashboardDataProvider dataProvider;
  /**
   * Null until the data provider first reports an environment change; most actions pass these to
   * the server as they stand.
   */
  private DomainDetails domain;
  private EnvironmentDetails environment;
  /**
   * Null until setAgents is called; the start-stub and clone dialogs are not shown while it is
   * null.
   */
  private List<AgentInstanceModel> agents;


  public ViePresenter(String domain, String environment,
      IClientSessionContext clientSessionContext,
      AgentInstanceFactory agentInstanceFactory,
      StubDefinitionFactory stubDefinitionFactory, IVieView view,
      DashboardDataProvider dataProvider, Preferences preferences) {
    this.domainName = domain;
    this.environmentName = environment;
    this.clientSessionContext = clientSessionContext;
    this.dataProvider = dataProvider;
    this.dispatcher = clientSessionContext.getDispatcher();
    this.agentInstanceFactory = agentInstanceFactory;
    this.stubDefinitionFactory = stubDefinitionFactory;
    this.view = view;
    this.preferences = preferences;
  }

  /**
   * Registers the listener before anything else, so that later environment changes update the
   * fields. The presenter is then set on the view before view.start(), and the data provider is
   * handed over afterwards.
   */
  public void start() {
    dataProvider.addEnvironmentChangeListener(new DashboardDataProvider.EnvironmentChangeListener() {
      @Override
      public void environmentChanged(DomainDetails domain,
          EnvironmentDetails environment) {
        ViePresenter.this.domain = domain;
        ViePresenter.this.environment = environment;
      }
    });
    view.setPresenter(this);
    view.start();
    view.setDataProvider(this.dataProvider);
    // A null result means no preference has been stored, and the view keeps its own default; true
    // or false is applied through showAgentsClicked, which also writes the value back.
    Boolean showAgentPanel = preferences.getBoolean(Preferences.GLOBAL, SHOW_AGENT_PANEL_PREFERENCE);
    if (showAgentPanel != null){
      showAgentsClicked(showAgentPanel);
   }
  }
  

  /**
   * Successful commands do not reload the dashboard here; they post a RefreshVieStateRequestEvent
   * on the session's event bus.
   */
  private void refreshVieState() {
    clientSessionContext.getEventBus().fireEvent(
        new RefreshVieStateRequestEvent());
  }

  public void stop() {
    view.stop();
  }



  /**
   * The visitor picks the wire form that matches the row: a standard component, a standard
   * operation or a database component each give a GetStubDefinitionsAction scoped to that row in
   * the current domain and environment.
   */
  @Override
  public void startStubClicked(Stubbable row) {
    final GetStubDefinitionsAction action =
        row.accept(new DashboardRowVisitorAdapter<GetStubDefinitionsAction>() {
          @Override
          public GetStubDefinitionsAction visit(StandardComponent component) {
            final WireComponent wireComponent =
                dataProvider.toWireComponent(component);
            return new GetStubDefinitionsAction(domain, environment,
                wireComponent);
          }

          @Override
          public GetStubDefinitionsAction visit(StandardOperation operation) {
            WireOperation wireOperation =
                dataProvider.toWireOperation(operation);
            return new GetStubDefinitionsAction(domain, environment,
                wireOperation);
          }

          @Override
          public GetStubDefinitionsAction visit(DatabaseComponent component) {
            WireDatabase wireDatabase = dataProvider.toWireComponent(component);
            return new GetStubDefinitionsAction(domain, environment,
                wireDatabase);
          }
        });


    final String message = "Retrieving stub details...";
    // The progress dialog is shown at once. The dispatch is scheduled deferred, so it runs only
    // after the current browser event has finished being handled.
    view.showProgressDialog(message);

    Scheduler.ScheduledCommand command = new Scheduler.ScheduledCommand() {
      @Override
      public void execute() {
        dispatcher.execute(action, new DefaultAsyncCallback<GetStubDefinitionsResult>() {
                  @Override
                  public void onSuccess(GetStubDefinitionsResult result) {
                    // The raw wire definitions are kept alongside the converted set because the
                    // event lists are read from the wire form.
                    final Collection<WireStubDefinition> wireStubs =
                        result.getStubs();
                    final Set<StubDefinition> stubs =
                        stubDefinitionFactory
                            .create(wireStubs);
                    // Maps each definition's UUID to a fresh copy of its events. If two
                    // definitions share a UUID, the later one's list replaces the earlier.
                    Map<String, List<WireEvent>> events =
                        new HashMap<String, List<WireEvent>>();
                    for (WireStubDefinition def : wireStubs) {
                      events.put(def.getUuid(), new ArrayList<WireEvent>(def
                          .getEvents()));
                    }

                    // With no agent list yet, nothing is shown, but the progress dialog is still
                    // hidden below.
                    if (agents != null) {
                      view.showStartStubsDialog(row, stubs,
                          agents, events);
                    }

                    view.hideProgressDialog();
                  }

                  @Override
                  public void onFailure(Throwable caught) {
                    // The dialog is hidden before the default failure handling runs, so an error
                    // report is not left under a spinner.
                    view.hideProgressDialog();
                    super.onFailure(caught);
                  }
                });


      }
    };
    clientSessionContext.getScheduler().scheduleDeferred(command);

  }

  /**
   * Whether a database component can run a stub is decided entirely by the data provider.
   */
  @Override
  public boolean canRunDatabaseStub(DatabaseComponent component) {
    return dataProvider.canRunStub(component);
  }


  /**
   * Both branches pass the same flag to the view. The flag is then stored as the global
   * preference, so the next start() restores it.
   */
  @Override
  public void showAgentsClicked(boolean isDown) {
    if (isDown) {
       view.setAgentsVisible(isDown);
    }
    else  {
      view.setAgentsVisible(isDown);
    }
     preferences.set(Preferences.GLOBAL, SHOW_AGENT_PANEL_PREFERENCE, isDown);
  }

  /**
   * The first attempt always goes out with agent selection problems not overridden.
   */
  @Override
  public void startStubs(StubDeploymentDescriptorGroup deploymentGroup) {
    startStubs(deploymentGroup, false);
  }

  /**
   * The result goes to the view with a callback that repeats the start with the agent selection
   * problems overridden.
   */
  private void startStubs(final StubDeploymentDescriptorGroup deploymentGroup, final boolean overrideErrors) {
    // The dialog shown here is hidden in both callbacks. On success a refresh is requested before
    // the dialog is hidden and the summary is handed to the view.
    view.showProgressDialog("Sending 'start stub' command...");
    dispatcher.execute(new StartStubAction(deploymentGroup, overrideErrors),
        new DefaultAsyncCallback<StartStubResult>() {
          @Override
          public void onSuccess(StartStubResult result) {
            refreshVieState();
            view.hideProgressDialog();
            view.onStubStartResult(result.agentSelectionSummary, new AgentSelectionProblemsDialogCallback() {
              @Override
              public void overrideErrors() {
                // Resends the same deployment group with the override set; the result of that call
                // again goes to the view with the same kind of callback.
                startStubs(deploymentGroup, true);
              }
            });
          }

          @Override
          public void onFailure(Throwable caught) {
            view.hideProgressDialog();
            super.onFailure(caught);
          }
        });
  }

  @Override
  public void cloneStubInstanceClicked(StubInstance stubInstance) {
    // As for starting stubs, nothing is shown before the agent list has arrived.
    if (agents != null) {
      view.showCloneStubInstanceDialog(stubInstance, agents);
    }
  }

  /**
   * The row is reduced to its stub instance id here, so a retry captures only the id and the
   * criteria, not the row object.
   */
  @Override
  public void cloneStubInstance(StubInstance stubInstance, AgentGroupCriteria agentCriteria) {
    cloneStubInstance(getStubInstanceId(stubInstance), agentCriteria, false);
  }

  private void cloneStubInstance(final StubInstanceId stubInstanceId, final AgentGroupCriteria agentCriteria,
      final boolean overrideErrors) {
    view.showProgressDialog("Cloning stub instance...");
    // The target environment is identified by environment.getLogicalIdentifier(domain), so this
    // relies on the details having arrived through the listener.
    dispatcher.execute(new CloneStubInstanceAction(environment.getLogicalIdentifier(domain), stubInstanceId,
        agentCriteria, overrideErrors), new DefaultAsyncCallback<CloneStubInstanceResult>() {
          @Override
          public void onSuccess(CloneStubInstanceResult result) {
            refreshVieState();
            view.hideProgressDialog();
            view.onCloneStubResult(result.agentSelectionSummary, new AgentSelectionProblemsDialogCallback() {
              @Override
              public void overrideErrors() {
                // Repeats the clone with identical id and criteria, now overriding agent selection
                // problems.
                cloneStubInstance(stubInstanceId, agentCriteria, true);
              }
            });
          }

          @Override
          public void onFailure(Throwable caught) {
            view.hideProgressDialog();
            super.onFailure(caught);
          }
        });
  }

  /**
   * The message is shown only when hiding is on and the provider reports rows that are hidden. For
   * example, hide=true with no hidden rows leaves it off, and hide=false always turns it off.
   */
  @Override
  public void hideUnstubbedBranches(boolean hide) {
    dataProvider.setHideUnstubbedBranches(hide);
    view.isHiddenRowsMessageVisible(hide && dataProvider.hasHiddenRows());
  }

  /**
   * Closing the message does not change the hiding setting itself.
   */
  @Override
  public void onHasHiddenRowsMessageClosed() {
    view.isHiddenRowsMessageVisible(false);
  }

  /**
   * A stub with no agent instance cannot be stopped on an agent, so its state is reset on the
   * server through clearStubState instead.
   */
  @Override
  public void stopStub(StubInstance stub) {
    AgentInstanceModel agentInstance = stub.getAgentInstance();
    if (agentInstance == null) {
      clearStubState(stub);
    } else {
      DomainDetails stubDomain;
      EnvironmentDetails stubEnvironment;
      if (stub.getAgentInstance() == null) {
        stubDomain = domain;
        stubEnvironment = environment;
      } else {
        // The stop action is scoped to the domain and environment of the stub's agent, not to the
        // presenter's current ones.
        stubDomain = stub.getAgentInstance().getDomain();
        stubEnvironment = stub.getAgentInstance().getEnvironment();
      }
      StopStubAction action =
          agentInstanceFactory.createStopStubAction(stub, stubDomain,
              stubEnvironment);
      // Only success triggers a refresh request; failures go to the default callback handling.
      dispatcher.execute(action, new DefaultAsyncCallback<StopStubResult>() {
        @Override
        public void onSuccess(StopStubResult result) {
          refreshVieState();
        }
      });
    }
  }

  /**
   * Builds a ResetStubAction for either kind of stub instance, using the presenter's current
   * domain and environment, and requests a refresh once it succeeds.
   */
  private void clearStubState(final StubInstance stub) {
    ResetStubAction action =
        stub.accept(new DashboardRowVisitorAdapter<ResetStubAction>() {
          @Override
          public ResetStubAction visit(StandardOperationStubInstance stub) {
            WireStubInstance wireStub =
                agentInstanceFactory.toWireStubInstance(stub);
            return new ResetStubAction(domain, environment, wireStub);
          }

          @Override
          public ResetStubAction visit(DatabaseStubInstance stub) {
            WireDatabaseStubInstance wireStub =
                agentInstanceFactory.toWireDatabaseStubInstance(stub);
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
   * Sends a reset for a single agent. The success handler is empty, so no refresh is requested
   * from here; failures use the default handling.
   */
  @Override
  public void clearAgent(AgentInstanceModel agentModel) {
    WireAgentInstance wireInstance =
        agentInstanceFactory.toWireAgentInstance(agentModel);
    ResetAgentAction action = new ResetAgentAction(wireInstance);
    dispatcher.execute(action, new DefaultAsyncCallback<ResetAgentResult>() {

      @Override
      public void onSuccess(ResetAgentResult result) {
      }
    });
  }

  /**
   * Both stub kinds convert the response time in the same way and differ only in the wire form of
   * the stub instance.
   */
  @Override
  public void changeResponseTime(final StubInstance stub,
      final ResponseTime responseTime) {
    SetResponseTimeAction action =
        stub.accept(new DashboardRowVisitorAdapter<SetResponseTimeAction>() {
          @Override
          public SetResponseTimeAction visit(StandardOperationStubInstance stub) {
            WireStubInstance wireStub = agentInstanceFactory.toWireStubInstance(stub);
            ResponseTimeDetails wireResponseTime =
                StubDefinitionFactory.convertResponseTime(responseTime);
            return new SetResponseTimeAction(domain, environment, wireStub,
                wireResponseTime);
          }

          @Override
          public SetResponseTimeAction visit(DatabaseStubInstance stub) {
            WireDatabaseStubInstance wireStub = agentInstanceFactory.toWireDatabaseStubInstance(stub);
            ResponseTimeDetails wireResponseTime =
                StubDefinitionFactory.convertResponseTime(responseTime);
            return new SetResponseTimeAction(domain, environment, wireStub,
                wireResponseTime);
          }
        });

    dispatcher.execute(action, new DefaultAsyncCallback<SetResponseTimeResult>() {

      @Override
      public void onSuccess(SetResponseTimeResult result) {
        // give the user some feedback immediately
        stub.getMetrics().put(TASK_PHASE, new WireMetricValue("Setting...", "Reponse time is being set"));
        dataProvider.refresh();
      }
    });
  }

  /**
   * The action is built first, but the call is skipped when the counter already reads zero.
   */
  @Override
  public void resetMetrics(final StubInstance stub)  {
    StubInstanceId stubInstanceUUID = getStubInstanceId(stub);
    ResetStubMetricsAction action = new ResetStubMetricsAction(domain,
        environment, stubInstanceUUID);

    // The check compares the metric's string form. A value that renders as "0" returns without a
    // call, while a missing metric or a value such as "12" still sends the reset.
    WireMetricValue current = stub.getMetrics().get(COMPLETED_SINCE_RESET_COUNT);
    // if it looks like we have already been reset, why not save ourselves the round trip to the server?
    if (current != null && "0".equals(current.toString())){
      return;
    }    
    dispatcher.execute(action, new DefaultAsyncCallback<ResetStubMetricsResult>() {

      @Override
      public void onSuccess(ResetStubMetricsResult result) {
        // give the user some instant feedback
        stub.getMetrics().put(TASK_PHASE, new WireMetricValue("Resetting...", "Metric values are being reset"));
        // Unlike changeResponseTime, this refreshes the provider locally and also requests a full
        // dashboard refresh.
        dataProvider.refresh();
        refreshVieState();
      }
    });
  }

  /**
   * Converts the stub to its wire form only to read its instance UUID. Only the two stub instance
   * kinds handled here produce an id.
   */
  private StubInstanceId getStubInstanceId(StubInstance stub) {
    return stub.accept(new DashboardRowVisitorAdapter<StubInstanceId>() {
          @Override
          public StubInstanceId visit(StandardOperationStubInstance stub) {
            WireStubInstance wireStub = agentInstanceFactory.toWireStubInstance(stub);
            return wireStub.getStubInstanceUuid();
          }

          @Override
          public StubInstanceId visit(DatabaseStubInstance stub) {
            WireDatabaseStubInstance wireStub = agentInstanceFactory.toWireDatabaseStubInstance(stub);
            return wireStub.getStubInstanceUuid();
          }
        });
  }

  /**
   * Navigates to a place built from the constructor's domain and environment names plus the
   * component name, not from the details objects.
   */
  @Override
  public void viewLog(StandardComponent component) {
    clientSessionContext.getPlaceController().goTo(
        new Vie(domainName, environmentName, component.getName()));
  }

  /**
   * Scoped to one component. The action is built now, but nothing is sent until the user confirms.
   */
  @Override
  public void stopAllStubs(StandardComponent component) {
    String message =
        "Are you sure you want to stop ALL stubs for Component: "
            + component.getName() + "?";
    WireComponent wireComponent = dataProvider.toWireComponent(component);
    StopAllStubsAction action =
        new StopAllStubsAction(domain, environment, wireComponent);
    confirmStopStubs(message, action);
  }

  /**
   * Without a component or operation the action covers every stub in the current domain and
   * environment, which is why the message warns about the wider effects.
   */
  @Override
  public void stopAllStubs() {
    String message =
        "Are you sure you want to stop ALL stubs? (This will also remove stubs in error state, cancel any pending deployments, and clear any deployed projects.)";
    StopAllStubsAction action =
        new StopAllStubsAction(domain, environment);
    confirmStopStubs(
        message,
        action);
  }

  /**
   * Scoped to one operation; as with the other overloads, sending waits for confirmation.
   */
  @Override
  public void stopAllStubs(StandardOperation operation) {
    String message =
        "Are you sure you want to stop ALL stubs for Operation: "
            + operation.getName() + "?";
    WireOperation wireOperation = dataProvider.toWireOperation(operation);

    StopAllStubsAction action =
        new StopAllStubsAction(domain, environment, wireOperation);
    confirmStopStubs(message, action);
  }

  /**
   * Shows a centred confirmation. Only ok dispatches the prepared action and requests a refresh on
   * success; cancel discards it without any call.
   */
  private void confirmStopStubs(String message, final StopAllStubsAction action) {
    ConfirmDialog dialog =
        new ConfirmDialog(message, new ConfirmDialog.ResponseCallback() {
          @Override
          public void ok() {
            dispatcher.execute(action,
                new DefaultAsyncCallback<StopAllStubsResult>() {
                  @Override
                  public void onSuccess(StopAllStubsResult result) {
                    refreshVieState();
                  }
                });
          }

          @Override
          public void cancel() {

          }
        });
    dialog.center();
  }


  /**
   * Storing the list enables the start-stub and clone dialogs, which check it for null; the same
   * list is also handed to the view for display.
   */
  public void setAgents(List<AgentInstanceModel> agents) {
    this.agents = agents;
    view.showAgents(agents);
  }


  /**
   * Returns the name passed at construction, not the current DomainDetails.
   */
  @Override
  public String getDomain() {
    return domainName;
  }

  /**
   * Returns the name passed at construction, not the current EnvironmentDetails.
   */
  @Override
  public String getEnvironment() {
    return environmentName;
  }


  @Override
  public void lockEnvironment(EnvironmentLock lock) {
    // Uses its own progress dialog rather than the view's. It is hidden on success and on
    // failure alike.
    final ProgressDialog progressDialog =
        new ProgressDialog("Locking environment...");
    progressDialog.center();
    dispatcher.execute(new LockEnvironmentAction(domain, environment, lock),
        new DefaultAsyncCallback<LockEnvironmentResult>() {
          @Override
          public void onSuccess(LockEnvironmentResult result) {
            // The environment returned by the server replaces the provider's copy, which carries
            // the new lock state to the dashboard.
            dataProvider.setEnvironment(result.environment);
            progressDialog.hide();
          }

          @Override
          public void onFailure(Throwable caught) {
            progressDialog.hide();
            super.onFailure(caught);
          }
        });
  }
  
  /**
   * The UserUnlockingEnvironmentEvent is fired before the dispatch, so listeners are told even if
   * the unlock call later fails.
   */
  @Override
  public void unlockEnvironment() {
    view.showProgressDialog("Unlocking environment...");
    clientSessionContext.getEventBus().fireEvent(
        new UserUnlockingEnvironmentEvent(getEnvironmentLockId()));
    dispatcher.execute(new UnlockEnvironmentAction(domain, environment),
        new DefaultAsyncCallback<UnlockEnvironmentResult>() {
          @Override
          public void onSuccess(UnlockEnvironmentResult result) {
            // As with locking, the server's copy of the environment replaces the provider's.
            dataProvider.setEnvironment(result.environment);
            view.hideProgressDialog();
          }

          @Override
          public void onFailure(Throwable caught) {
            view.hideProgressDialog();
            super.onFailure(caught);
          }
        });
  }

  /**
   * Built from the current domain and environment details, so its value depends on when it is
   * called.
   */
  private EnvironmentLockDetailsId getEnvironmentLockId() {
    return new EnvironmentLockDetailsId(domain, environment);
  }

  /**
   * Sends an unlock request with the user's reason and branches on the result: a new request
   * starts polling its status, an earlier request by the same user counts as submitted, and any
   * other request is shown to the user.
   */
  @Override
  public void requestEnvironmentUnlock(String unlockReason) {
    dispatcher.execute(new RequestEnvironmentUnlockAction(domain, environment,
        unlockReason),
        new DefaultAsyncCallback<RequestEnvironmentUnlockResult>() {

          // Kept on the callback instance so the polling callback below can cancel the very
          // dispatcher that runs it.
          private RepeatingDispatcher repeatingDispatcher;

          @Override
          public void onSuccess(RequestEnvironmentUnlockResult result) {
            // The environment is replaced only when the result carries one; a null leaves the
            // provider as it was.
            if(result.environment != null) {
              dataProvider.setEnvironment(result.environment);
            }
            if (result.success) {
              view.unlockRequestHasBeenSubmitted();

              repeatingDispatcher = new RepeatingDispatcher(clientSessionContext
                              );

              // Each poll returns the lock details for this environment. Only the first request in
              // the list is shown, and an empty or null list leaves the view unchanged while
              // polling goes on.
              final DefaultAsyncCallback<GetEnvironmentLockDetailsResult> repeatingUpdateCallback =
                  new DefaultAsyncCallback<GetEnvironmentLockDetailsResult>() {

                    @Override
                    public void onSuccess(
                        GetEnvironmentLockDetailsResult result) {
                      if (result.requests != null
                          && result.requests.size() > 0) {
                        EnvironmentLockDetails lockDetails =
                            result.requests.get(0);
                        view.updateUnlockRequest(lockDetails);
                        // Polling stops once the environment has no lock or the lock has no
                        // pending request, for example after the owner releases it or the request
                        // is resolved.
                        if (lockDetails.environment.lock == null
                            || lockDetails.request == null) {
                          repeatingDispatcher.cancel();
                        }
                      }
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                      // Any polling error stops further repeats before the default error handling
                      // runs.
                      repeatingDispatcher.cancel();
                      super.onFailure(caught);
                    }
                  };

              repeatingDispatcher.executeRepeating(
                  new GetEnvironmentLockDetailsAction(getEnvironmentLockId()),
                  repeatingUpdateCallback);
            } else if (result.existingRequest != null && result.existingRequest.user != null &&
                result.existingRequest.user.equals(clientSessionContext.getUser().getName())){
              view.unlockRequestHasBeenSubmitted();
            } else {
              // Reached for a request by another user, and also when existingRequest is null, in
              // which case null is passed to the view.
              view.unlockRequestAlreadyExists(result.existingRequest);
            }
          }
        });
  }

  /**
   * Uses the domain and environment passed as arguments, which shadow the presenter's fields
   * inside this method.
   */
  @Override
  public void onStartScenarioClicked(DomainDetails domain, EnvironmentDetails environment) {
    view.showProgressDialog("Loading list of scenarios...");
    dispatcher.execute(new GetScenariosAction(environment.getEnvironmentReference(domain)), new DefaultAsyncCallback<GetScenariosResult>() {

      @Override
      public void onSuccess(GetScenariosResult result) {
        view.hideProgressDialog();
        view.showStartScenarioDialog(result.scenarioDetails);
      }
      @Override
      public void onFailure(Throwable caught) {
        view.hideProgressDialog();
        super.onFailure(caught);
      }
      
    });
  }

  @Override
  public void startScenario(ScenarioId scenarioId, StopStubsChoice clearDownDashboard) {
    startScenario(scenarioId, clearDownDashboard, false);
  }

  private void startScenario(final ScenarioId scenarioId, final StopStubsChoice clearDownDashboard,
      final boolean overrideErrors) {
    view.showProgressDialog("Starting scenario...");
    StartScenarioAction action = new StartScenarioAction(scenarioId, clearDownDashboard);
    // The override flag is set on the action after construction rather than passed to its
    // constructor.
    action.overrideErrors = overrideErrors;
    dispatcher.execute(action, new DefaultAsyncCallback<StartScenarioResult>() {

      @Override
      public void onSuccess(StartScenarioResult result) {
        // The dialog is hidden and a refresh is requested whether or not agent selection problems
        // are reported.
        view.hideProgressDialog();
        refreshVieState();
        // A repeated start has already overridden the problems, so they are not offered again.
        if (!overrideErrors && result.agentSelectionSummary != null) {
          view.onStubScenarioResult(result.agentSelectionSummary, new AgentSelectionProblemsDialogCallback() {
            @Override
            public void overrideErrors() {
              startScenario(scenarioId, clearDownDashboard, true);
            }
          });
        }
      }
      @Override
      public void onFailure(Throwable caught) {
        view.hideProgressDialog();
        super.onFailure(caught);
      }
    });
  }

  @Override
  public void saveNewScenario(final ScenarioReference newScenarioDetails) {
    // The first save never overwrites; an existing scenario of the same name leads to a
    // confirmation first.
    final boolean allowOverwrite = false;
    saveNewScenario(newScenarioDetails, allowOverwrite );
  }
  
  private void saveNewScenario(final ScenarioReference newScenarioDetails, final boolean allowOverwrite) {
    view.showProgressDialog("Saving scenario...");
    dispatcher.execute(new SaveNewScenarioAction(environment.getEnvironmentReference(domain),
        newScenarioDetails, allowOverwrite), new DefaultAsyncCallback<SaveNewScenarioResult>() {

      @Override
      public void onSuccess(SaveNewScenarioResult result) {
       view.hideProgressDialog();
       // SUCCESS reports the save. SCENARIO_ALREADY_EXISTS on a first attempt asks whether to
       // overwrite. Any other status, or an already-exists result on an overwrite attempt, shows
       // an error dialog with the server's message.
       if (result.status == SaveNewScenarioResult.SaveScenarioStatus.SUCCESS) {
         view.scenarioSaved(newScenarioDetails);
       } else if (result.status == SaveNewScenarioResult.SaveScenarioStatus.SCENARIO_ALREADY_EXISTS && !allowOverwrite) {
         
         view.confirmOverwrite(newScenarioDetails, new ConfirmDialog.ResponseCallback() {

          @Override
          public void ok() {
            // Retries the same details with overwrite allowed; the status of that retry goes
            // through this same check.
            saveNewScenario(newScenarioDetails, true);
          }

          @Override
          public void cancel() {
          }
         });
       } 
       else new ErrorDialog(result.message).center();
      }
      @Override
      public void onFailure(Throwable caught) {
        view.hideProgressDialog();
        super.onFailure(caught);
      }
    });
  }

  @Override
  public void onManageScenariosClicked() {
    view.showProgressDialog("Retrieving scenarios...");
    // Scenarios are listed for the current user rather than the environment. On failure the dialog
    // is closed and the error is reported.
    clientSessionContext
        .getDispatcher()
        .execute(new GetScenariosAction(clientSessionContext.getUser()), 
            new DefaultAsyncCallback<GetScenariosResult>() {
              @Override
              public void onSuccess(GetScenariosResult result) {
                view.hideProgressDialog();
                // The manage dialog receives the scenario list exactly as the server returned it.
                view.showManageScenariosDialog(result.scenarioDetails);
              }
              @Override
              public void onFailure(Throwable caught) {
                view.hideProgressDialog();
                super.onFailure(caught);
              }
            });
  }

  /**
   * Deletes by logical identifier. On success the list is fetched again through
   * onManageScenariosClicked, which shows its own progress dialog and reopens the manage dialog.
   */
  @Override
  public void deleteScenario(ScenarioReference scenario) {
    view.showProgressDialog("Deleting scenario...");
    clientSessionContext
        .getDispatcher()
        .execute(new DeleteScenarioAction(scenario.getLogicalIdentifier()), 
            new DefaultAsyncCallback<DeleteScenarioResult>() {
              @Override
              public void onSuccess(DeleteScenarioResult result) {
                view.hideProgressDialog();
                onManageScenariosClicked();
              }
              @Override
              public void onFailure(Throwable caught) {
                view.hideProgressDialog();
                super.onFailure(caught);
              }
            });
  }

  /**
   * Passes the running scenarios straight to the view; the presenter keeps no copy.
   */
  public void setRunningScenarios(List<ScenarioReference> runningScenarios) {
    view.setRunningScenarios(runningScenarios);
  }

  /**
   * A refresh is requested on failure as well as on success, so the dashboard is reloaded even
   * when the stop call reports an error.
   */
  @Override
  public void stopScenarios(List<ScenarioReference> scenarioReferences) {
    view.showProgressDialog("Stopping...");
    dispatcher.execute(new StopScenariosAction(scenarioReferences), new DefaultAsyncCallback<StopScenariosResult>() {

      @Override
      public void onSuccess(StopScenariosResult result) {
        refreshVieState();
        view.hideProgressDialog();
      }
      @Override
      public void onFailure(Throwable caught) {
        refreshVieState();
        view.hideProgressDialog();
        super.onFailure(caught);
      }
    });
  }
}
