/*
 * Contract between the Agents screen and its presenter. The presenter pushes data in through the
 * set and show methods (proxies, rules matrices, agent instances, observation snapshots, progress
 * dialogs), while user actions flow back through the nested Presenter callbacks registered with
 * setPresenter. A rules matrix pairs an ordered list of fields with a list of rules, and each cell
 * is field.getValue(rule).
 */
package com.zaldarex.server.proxies.client.view;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.ui.IsWidget;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.proxies.shared.datamodel.ObservationResourcePropertyName;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The Agents screen: proxies and engines with their rules, statistics and observed resources.
 */
public interface IProxiesView extends IsWidget {

	/**
	 * An Iterable that also reports its element count without being iterated.
	 */
	interface SizedIterable<T> extends Iterable<T> {
		int size();
	}

	/**
	 * ProxiesLastPollLabel highlights WARNING and DISCONNECTED with their own styles and leaves
	 * the other values plain.
	 */
	enum ProxyStatus {
		PENDING, OK, WARNING, DISCONNECTED, UNKNOWN
	}

	interface Proxy {
		String getType();

		String getTypeDisplayName();

		String getId();

		String getIdentifierName();

		SafeHtml getDomainText();

		String getHost();

		String getPort();

		String getVersion();

		String getConfigurationLocation();

		List<String> getTags();

		String getLogLevel();

		/**
		 * ProxyDialogLayout stores the newly chosen level here, then calls Presenter.onSetLogLevel
		 * with this same proxy.
		 */
		void setLogLevel(String logLevel);

		ProxyStatus getStatus();

		String getLastPoll();

		boolean hadRegistrationProblems();

		String getUuid();

		String getCapabilitiesDescription();

		WireProxy.WireActivityLevel getActivityLevel();

		/**
		 * ProxyDialogLayout compares this with the WireProxy observation levels: the none level
		 * replaces the choice with a message, and the resources level or above adds a third entry.
		 */
		int getMaxSupportedObservationLevel();
	}

	interface ProxyRule {
		Proxy getProxy();

		String getRuleId();
	}

	interface ProxyRuleField {
		String getName();

		/**
		 * Returns this column's cell text for the given rule.
		 */
		String getValue(ProxyRule rule);
	}

	interface ProxyRulesMatrix {
		Proxy getProxy();

		List<ProxyRuleField> getFields();

		List<ProxyRule> getRules();
	}

	interface ProxyResourcesMatrix {
		/**
		 * One map per observed resource; getFields lists the properties shown as columns.
		 */
		List<Map<String, String>> getResources();

		List<ObservationResourcePropertyName> getFields();
	}

	/** Statistics of one 30 second observation period. */
	interface ProxyStat {
		int getObservedRequests();

		int getRecorded();

		int getRouted();
	}

	interface Presenter {
		void onViewProxyRules(Proxy proxy);

		/**
		 * @param openStats
		 *            also bring the statistics panel of the dialog to the front
		 */
		void onViewProxyRules(Proxy proxy, boolean openStats);

		void onClearRule(ProxyRule rule);

		void onSetLogLevel(Proxy proxy);

		/**
		 * The level is the index picked in the dialog's list: 0 none, 1 statistics, 2 resources.
		 */
		void onSetObservationLevel(Proxy proxy, int level);

		void stopStub(StubInstance stub);

		void clearAgent(AgentInstanceModel agentInstance);

		void setViewDomainRulesVisible(boolean visible);

		void onRequestRemoveEngine(Proxy proxy);

		void onRequestRemoveAllEngines();

		void showAgentTags();

		void cancelObservationRepeatingDispatcher();

		/** When the latest observation data arrived. */
		Date getObsRcvdTimestamp();

		/** When the observation level was last set. */
		Date getSetLevelTimestamp();
	}

	void setProxies(SizedIterable<Proxy> proxies);

	void clearSelectedProxy();

	void clearStatsData();

	void clearResourcesData();

	void setAgentInstances(Proxy proxy, List<AgentInstanceModel> instances);

	void setProxyRules(Proxy proxy, ProxyRulesMatrix rules);

	void openStatsDeck();

	/**
	 * Delivers both observation snapshots together with the observation level they belong to.
	 */
	void setProxyObservations(Proxy proxy, ProxyResourcesMatrix resourcesSnapshot, List<ProxyStat> statsSnapshot,
			int obsLevel);

	void updateObservationLevel(int level);

	void setDomainRules(ProxyRulesMatrix ruleMatrix);

	void setDomainRulesVisible(boolean visible);

	void setPresenter(Presenter presenter);

	void setViewContext(IViewContext viewContext);

	void showAgentTags(Map<String, Integer> tags);

	void showProgressDialog(String caption);

	void hideProgressDialog();

	void updateDisplayForStartStatsObserving();

	void updateDisplayForStartResourcesObserving();
}
