/*
 * Drives the proxies screen. It turns server results into the view's interfaces, remembers which
 * wire object each client object came from, and sends the user's actions back as dispatched
 * actions. Proxy lists and domain rules arrive through showProxies and showDomainRules, which are
 * fed by the activity's poller. The view asks for per-proxy rules, agent instances and observation
 * data through the Presenter callbacks. WireObjectsMap links the two sides: wrappers and rules are
 * registered there as they are built, and later actions look up the wire object from the client
 * object the view hands back. Actions that change server state end by firing a refresh event,
 * which restarts the activity's poller.
 */
package com.zaldarex.server.proxies.client.presenter;

import com.zaldarex.server.container.client.DateFormatter;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.IDispatcher;
import com.zaldarex.server.container.client.Preferences;
import com.zaldarex.server.container.client.RepeatingDispatcher;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.google.gwt.core.client.GWT;
import com.zaldarex.server.proxies.client.datamodel.ProxyWrapper;
import com.zaldarex.server.proxies.client.event.RefreshProxiesRequestEvent;
import com.zaldarex.server.proxies.client.nls.GHMessages;
import com.zaldarex.server.proxies.client.view.IProxiesView;
import com.zaldarex.server.proxies.shared.action.ClearProxyRuleAction;
import com.zaldarex.server.proxies.shared.action.ClearProxyRuleResult;
import com.zaldarex.server.proxies.shared.action.GetAgentInstancesAction;
import com.zaldarex.server.proxies.shared.action.GetAgentInstancesResult;
import com.zaldarex.server.proxies.shared.action.GetAgentTagCloudDataAction;
import com.zaldarex.server.proxies.shared.action.GetAgentTagCloudDataResult;
import com.zaldarex.server.proxies.shared.action.GetProxyObservationDataAction;
import com.zaldarex.server.proxies.shared.action.GetProxyObservationDataResult;
import com.zaldarex.server.proxies.shared.action.GetProxyRulesAction;
import com.zaldarex.server.proxies.shared.action.GetProxyRulesResult;
import com.zaldarex.server.proxies.shared.action.RemoveAllProxiesAction;
import com.zaldarex.server.proxies.shared.action.RemoveAllProxiesResult;
import com.zaldarex.server.proxies.shared.action.RemoveProxyAction;
import com.zaldarex.server.proxies.shared.action.RemoveProxyResult;
import com.zaldarex.server.proxies.shared.action.SetProxyLogLevelAction;
import com.zaldarex.server.proxies.shared.action.SetProxyLogLevelResult;
import com.zaldarex.server.proxies.shared.action.SetProxySubscriptionLevelAction;
import com.zaldarex.server.proxies.shared.action.SetProxySubscriptionLevelResult;
import com.zaldarex.server.proxies.shared.datamodel.ObservationResourcePropertyName;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;
import com.zaldarex.server.proxies.shared.datamodel.ProxyObservationStatisticsMatrix;
import com.zaldarex.server.proxies.shared.datamodel.ProxyObservedResourcesMatrix;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;
import com.zaldarex.server.proxies.shared.datamodel.WireProxyRule;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.presenter.AgentInstanceFactory;
import com.zaldarex.server.vie.client.presenter.StubDefinitionFactory;
import com.zaldarex.server.vie.shared.action.ResetAgentAction;
import com.zaldarex.server.vie.shared.action.ResetAgentResult;
import com.zaldarex.server.vie.shared.action.StopStubAction;
import com.zaldarex.server.vie.shared.action.StopStubResult;
import com.zaldarex.server.vie.shared.datamodel.WireAgentInstance;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Client-side presenter for proxy statuses.
 *
 */
public class ProxiesPresenter implements IProxiesView.Presenter {

	/**
	 * Preference key, stored under Preferences.GLOBAL, that holds whether the all-rules panel is
	 * visible. start reads it and setViewDomainRulesVisible writes it.
	 */
	private static final String AGENTS_SHOW_ALL_RULES_PANEL = "AGENTS_SHOW_ALL_RULES_PANEL";
	
	private final IProxiesView view; 
	private final IClientSessionContext clientSessionContext;
	private final IDispatcher dispatcher;
	private final DateFormatter dateFormatter;
	private final ProxyRulesFactory proxyRulesFactory;
	/**
	 * Shared lookup from client wrappers and rules back to their wire objects. Every action that
	 * targets a proxy or rule depends on an entry made here earlier.
	 */
	private final WireObjectsMap wireObjectsMap;
	private final IViewContext viewContext;
	private final AgentInstanceFactory agentInstanceFactory;
	private final Preferences preferences;
	private final GHMessages ghMessages = GWT.create(GHMessages.class);

	/** Polls the observation data of the proxy whose dialog is open; null while none is. */
	private RepeatingDispatcher observationDispatcher;
	/**
	 * Both timestamps start at the epoch, so any real receipt or level change compares as later.
	 * The view reads them through the getters below.
	 */
	private Date obsRcvdTimestamp = new Date(0);
	private Date setLevelTimestamp = new Date(0);
	
	public ProxiesPresenter(
			IProxiesView view, 
			IViewContext viewContext,
			IClientSessionContext clientSessionContext,
			DateFormatter dateFormatter, 
			ProxyRulesFactory proxyRulesFactory, 
			WireObjectsMap wireObjectsMap, 
			Preferences preferences
			) {
		this.view = view;
		this.viewContext = viewContext;
		this.clientSessionContext = clientSessionContext;
		this.dispatcher = clientSessionContext.getDispatcher();
		this.dateFormatter = dateFormatter;
		this.proxyRulesFactory = proxyRulesFactory;
		this.wireObjectsMap = wireObjectsMap;
		// Built here instead of being passed in, and it shares the same date formatter as the
		// proxy wrappers.
		this.agentInstanceFactory = new AgentInstanceFactory(new StubDefinitionFactory(dateFormatter));
		this.preferences = preferences;
	}

	public void start() { 
		view.setPresenter(this);
		view.setViewContext(viewContext);
		
		//  restore settings
		Boolean showAllRules = preferences.getBoolean(Preferences.GLOBAL, AGENTS_SHOW_ALL_RULES_PANEL);
		// A null value means the setting was never saved, and the view keeps its default.
		if (showAllRules != null) {
			view.setDomainRulesVisible(showAllRules);
		}

		refreshData();
	}

	private void refreshData() {
		// ProxiesActivity handles this event by restarting its poller, which reloads proxies and
		// domain rules.
		clientSessionContext.getEventBus().fireEvent(new RefreshProxiesRequestEvent());
	}

	public void showProxies(final List<WireProxy> proxies) {
		if (view != null) {
			// The backend provides a List<WireProxy>, but the view expects a
			// SizedIterable<Proxy>, for which we need to provide an iterator that
			// wraps the (WireProxy) iterator provided by the list. Here we create a 
			// "SizedIterable" inner class to do that..
			IProxiesView.SizedIterable<IProxiesView.Proxy> proxyViewDataIterator = 
					new IProxiesView.SizedIterable<IProxiesView.Proxy>() {
				@Override
				public Iterator<IProxiesView.Proxy> iterator() {
					// Each walk over the iterator builds new wrappers lazily, so a proxy is
					// registered in wireObjectsMap only once the view has iterated past it.
					Iterator<WireProxy> proxiesIterator = proxies.iterator();
					return new ProxyIteratorWrapper(proxiesIterator);
				}

				@Override
				public int size() {
					// The size comes from the list itself, without building any wrappers.
					return proxies.size();
				}
			};
			view.setProxies(proxyViewDataIterator);
		}
	}

	public void showDomainRules(GetProxyRulesResult result) {
		// A null proxy marks these as generic rules that are not tied to one proxy.
		ProxyRulesFactory.ProxyRulesSet rulesSet = proxyRulesFactory.createProxyRules(null, result);
		IProxiesView.ProxyRulesMatrix clientRules = rulesSet.getRulesMatrix();
		
		// The rules are registered before the view gets them, so onClearRule can resolve any rule
		// the view shows.
		wireObjectsMap.putAllProxyRules(rulesSet.getReverseMapping());
		
		view.setDomainRules(clientRules);
	}
	
	
	private class ProxyIteratorWrapper implements Iterator<IProxiesView.Proxy> {
		private final Iterator<WireProxy> httpProxiesIterator;
		private IProxiesView.Proxy proxyWrapper;

		public ProxyIteratorWrapper(Iterator<WireProxy> proxiesIterator) {
			this.httpProxiesIterator = proxiesIterator;
		}

		@Override
		public void remove() {
			// The view gets a read-only walk, and the backing list cannot be changed through it.
			throw new UnsupportedOperationException();
		}

		@Override
		public IProxiesView.Proxy next() {
			WireProxy wireProxy = httpProxiesIterator.next();
			proxyWrapper = new ProxyWrapper(wireProxy, dateFormatter, ghMessages);
			// Registered before being returned, so any callback the view makes with this wrapper
			// can find its wire proxy.
			wireObjectsMap.put(proxyWrapper, wireProxy);
			return proxyWrapper;
		}

		@Override
		public boolean hasNext() {
			return httpProxiesIterator.hasNext();
		}
	}
	
	@Override
	public void onViewProxyRules(final IProxiesView.Proxy proxy, final boolean openStats) {
		// The stats deck and the observation poller belong to the rules dialog, which the view
		// opens when the rules have arrived.
		onViewProxyRules(proxy, new Runnable() {
			@Override
			public void run() {
				if (openStats) {
					view.openStatsDeck();
				}
				// One poller per open dialog; the view asks again on every list refresh.
				if (observationDispatcher == null) {
					startObservationPolling(proxy);
				}
			}
		});
	}

	private void startObservationPolling(final IProxiesView.Proxy proxy) {
		// Setting the field here makes later run() calls for the same open dialog skip polling.
		// Only cancelObservationRepeatingDispatcher clears it.
		observationDispatcher = new RepeatingDispatcher(clientSessionContext);
		observationDispatcher.executeRepeating(new GetProxyObservationDataAction(new ProxyId(proxy.getId())),
				new DefaultAsyncCallback<GetProxyObservationDataResult>() {
					@Override
					public void onSuccess(final GetProxyObservationDataResult result) {
						// Records when observation data last arrived so the view can compare it
						// with setLevelTimestamp.
						obsRcvdTimestamp = new Date();
						view.updateObservationLevel(result.getLevel());
						view.setProxyObservations(proxy, toResourcesMatrix(result.getResourcesMatrix()),
								toStats(result.getStatsMatrix()), result.getLevel());
					}
				});
	}

	/**
	 * A null matrix passes through as null. Otherwise the row list is copied shallowly, so the row
	 * maps and the field order list are still shared with the result.
	 */
	private static IProxiesView.ProxyResourcesMatrix toResourcesMatrix(final ProxyObservedResourcesMatrix matrix) {
		if (matrix == null) {
			return null;
		}
		final List<Map<String, String>> resources = new ArrayList<Map<String, String>>(matrix.matrix);
		return new IProxiesView.ProxyResourcesMatrix() {
			@Override
			public List<Map<String, String>> getResources() {
				return resources;
			}

			@Override
			public List<ObservationResourcePropertyName> getFields() {
				return matrix.fieldOrder;
			}
		};
	}

	/**
	 * One row per statistics period, oldest first; the last period is the one being filled.
	 */
	private static List<IProxiesView.ProxyStat> toStats(final ProxyObservationStatisticsMatrix matrix) {
		if (matrix == null) {
			return null;
		}
		// One ProxyStat per period map. Each getter reads its period map again on every call, so
		// nothing is computed up front.
		final List<IProxiesView.ProxyStat> stats = new ArrayList<IProxiesView.ProxyStat>();
		for (final Map<String, Integer> period : matrix.matrix) {
			stats.add(new IProxiesView.ProxyStat() {
				@Override
				public int getObservedRequests() {
					return count(period, "requests");
				}

				@Override
				public int getRecorded() {
					return count(period, "recorded");
				}

				@Override
				public int getRouted() {
					return count(period, "routed");
				}
			});
		}
		return stats;
	}

	private static int count(final Map<String, Integer> period, final String name) {
		// The key is a fixed namespace prefix plus the short name, such as "routed". A period
		// without that entry counts as 0.
		final Integer value = period.get("http://jazz.net/ns/qm/rtcp/intercept#" + name);
		return value == null ? 0 : value.intValue();
	}

	@Override
	public void onSetObservationLevel(final IProxiesView.Proxy proxy, final int level) {
		// The timestamp is taken when the request is sent, whether or not the server accepts it.
		setLevelTimestamp = new Date();
		dispatcher.execute(new SetProxySubscriptionLevelAction(new ProxyId(proxy.getId()), level),
				new DefaultAsyncCallback<SetProxySubscriptionLevelResult>() {
					@Override
					public void onSuccess(final SetProxySubscriptionLevelResult result) {
						view.updateObservationLevel(level);
						// The two checks are independent, so a level at or above both constants
						// triggers both display updates.
						if (level >= WireProxy.OBSERVATION_LEVEL_STATISTICS) {
							view.updateDisplayForStartStatsObserving();
						}
						if (level >= WireProxy.OBSERVATION_LEVEL_RESOURCES) {
							view.updateDisplayForStartResourcesObserving();
						}
					}
				});
	}

	@Override
	public void cancelObservationRepeatingDispatcher() {
		if (observationDispatcher != null) {
			// Nulling the field lets the next opened rules dialog start a fresh poller.
			observationDispatcher.cancel();
			observationDispatcher = null;
		}
	}

	@Override
	public Date getObsRcvdTimestamp() {
		return obsRcvdTimestamp;
	}

	@Override
	public Date getSetLevelTimestamp() {
		return setLevelTimestamp;
	}

	@Override
	public void onRequestRemoveEngine(final IProxiesView.Proxy proxy) {
		// The progress dialog is hidden on both success and failure. super.onFailure keeps the
		// default error handling.
		view.showProgressDialog(ghMessages.proxiesPresenter_removingEngine());
		// The proxy must already be in wireObjectsMap, which happens once the view has iterated
		// over it in showProxies.
		dispatcher.execute(new RemoveProxyAction(wireObjectsMap.get(proxy)), new DefaultAsyncCallback<RemoveProxyResult>() {
			@Override
			public void onSuccess(final RemoveProxyResult result) {
				view.hideProgressDialog();
				refreshData();
			}

			@Override
			public void onFailure(final Throwable caught) {
				view.hideProgressDialog();
				super.onFailure(caught);
			}
		});
	}

	@Override
	public void onRequestRemoveAllEngines() {
		view.showProgressDialog(ghMessages.proxiesPresenter_removingAllDisconnectedEngines());
		dispatcher.execute(new RemoveAllProxiesAction(), new DefaultAsyncCallback<RemoveAllProxiesResult>() {
			@Override
			public void onSuccess(final RemoveAllProxiesResult result) {
				view.hideProgressDialog();
				refreshData();
			}

			@Override
			public void onFailure(final Throwable caught) {
				view.hideProgressDialog();
				super.onFailure(caught);
			}
		});
	}

	@Override
	public void showAgentTags() {
		view.showProgressDialog(ghMessages.proxiesPresenter_retrievingAgentAttributes());
		// Tags are requested only for the domain of the current session.
		dispatcher.execute(new GetAgentTagCloudDataAction(clientSessionContext.getDomain().getLogicalidentifier()),
				new DefaultAsyncCallback<GetAgentTagCloudDataResult>() {
					@Override
					public void onSuccess(final GetAgentTagCloudDataResult result) {
						view.hideProgressDialog();
						view.showAgentTags(result.agentTags);
					}

					@Override
					public void onFailure(final Throwable caught) {
						view.hideProgressDialog();
						super.onFailure(caught);
					}
				});
	}

	@Override
	public void onViewProxyRules(final IProxiesView.Proxy proxy) {
		// Shows the rules without opening the stats deck and without starting observation polling.
		onViewProxyRules(proxy, (Runnable) null);
	}

	/**
	 * Shows the rules of a proxy, or the agent instances of an engine; for a proxy, then runs
	 * rulesShown (when given) once the view has the rules.
	 */
	private void onViewProxyRules(final IProxiesView.Proxy proxy, final Runnable rulesShown) {
		// The lookup relies on the wrapper having been registered by ProxyIteratorWrapper.next.
		WireProxy wireProxy = wireObjectsMap.get(proxy);
		
		final WireProxy.WireProxyType type = wireProxy.getType();
		// Engines show agent instances instead of rules. rulesShown never runs on this branch, so
		// engines never start observation polling from here.
		if (type != null && type.equals(WireProxy.WireProxyType.ENGINE)) {
			GetAgentInstancesAction action = new GetAgentInstancesAction(wireProxy);
			dispatcher.execute(action, new DefaultAsyncCallback<GetAgentInstancesResult>() {
				@Override
				public void onSuccess(GetAgentInstancesResult result) {
					List<AgentInstanceModel> agentInstances = agentInstanceFactory.createAgents(result.getAgentInstances());
					view.setAgentInstances(proxy, agentInstances);
				}
			});
		} else {
			GetProxyRulesAction action = new GetProxyRulesAction(wireProxy);
			dispatcher.execute(action, new DefaultAsyncCallback<GetProxyRulesResult>() {
				@Override
				public void onSuccess(GetProxyRulesResult result) {

					ProxyRulesFactory.ProxyRulesSet rulesSet = proxyRulesFactory.createProxyRules(proxy, result);
					IProxiesView.ProxyRulesMatrix clientRules = rulesSet.getRulesMatrix();

					// The rules are registered before the view shows them, so a clear request on
					// any displayed rule can be mapped back.
					wireObjectsMap.putAllProxyRules(rulesSet.getReverseMapping());
					view.setProxyRules(proxy, clientRules);
					// Runs only after setProxyRules, because the view opens the dialog that the
					// stats deck and the poller belong to at that point.
					if (rulesShown != null) {
						rulesShown.run();
					}
				}
			});
		}
	}


	@Override
	public void onClearRule(IProxiesView.ProxyRule rule) {
		// The rule must come from a rule set built by this presenter, since only those are in
		// wireObjectsMap.
		WireProxyRule wireProxyRule = wireObjectsMap.get(rule);

		ClearProxyRuleAction action = new ClearProxyRuleAction(wireProxyRule);

		dispatcher.execute(action, new DefaultAsyncCallback<ClearProxyRuleResult>() {
			@Override
			public void onSuccess(ClearProxyRuleResult result) {
				refreshData();
			}
		});

	}
	
	@Override
	public void onSetLogLevel(final IProxiesView.Proxy proxy) {
		// The action carries the wire object itself, so any level already set through
		// ProxyWrapper.setLogLevel on this proxy's wrapper is what gets sent.
		WireProxy wireProxy = wireObjectsMap.get(proxy);
		
		SetProxyLogLevelAction action = new SetProxyLogLevelAction(wireProxy);

		dispatcher.execute(action, new DefaultAsyncCallback<SetProxyLogLevelResult>() {
			// Success changes nothing on screen and fires no refresh.
			@Override
			public void onSuccess(SetProxyLogLevelResult result) {
			}
		});
	}
	
	@Override
	public void stopStub(StubInstance stub) {
		
		// The stop action is aimed at the domain and environment of the agent instance that runs
		// the stub.
		DomainDetails stubDomain = stub.getAgentInstance().getDomain();
		EnvironmentDetails stubEnvironment = stub.getAgentInstance().getEnvironment();
		StopStubAction stopStubAction = agentInstanceFactory.createStopStubAction(stub, stubDomain, stubEnvironment);
		
		dispatcher.execute(stopStubAction, new DefaultAsyncCallback<StopStubResult>() {
			@Override
			public void onSuccess(StopStubResult result) {
				refreshData();
			}
		});
	}
	
	@Override
	public void clearAgent(AgentInstanceModel agentInstance) {
		// The agent is converted back through the factory instead of being looked up in
		// wireObjectsMap.
		WireAgentInstance wireAgentInstance = agentInstanceFactory.toWireAgentInstance(agentInstance);
		
		ResetAgentAction action = new ResetAgentAction(wireAgentInstance);
		dispatcher.execute(action, new DefaultAsyncCallback<ResetAgentResult>() {
			@Override
			public void onSuccess(ResetAgentResult result) {
				refreshData();
			}
		});
	}
	
	@Override
	public void setViewDomainRulesVisible(boolean visible) {
		// Persisted before the view is updated, and start restores it on the next visit.
		preferences.set(Preferences.GLOBAL, AGENTS_SHOW_ALL_RULES_PANEL, visible);
		view.setDomainRulesVisible(visible);
	}
	
	public void cleanup()  {
		// Called by ProxiesActivity on stop or cancel. It stops observation polling and removes
		// this screen's buttons from the shared view context.
		cancelObservationRepeatingDispatcher();
		viewContext.removeAllButtons();
	}
}
