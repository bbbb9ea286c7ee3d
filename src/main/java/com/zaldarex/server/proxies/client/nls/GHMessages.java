/*
 * A GWT Messages interface: each method returns a localized string, looked up by the method's name
 * in the locale's message resources, so renaming a method detaches it from its translations. The
 * name prefixes match the classes shown using them, for example proxyWrapper_ in ProxyWrapper and
 * proxyRulesFactory_ in ProxyRulesFactory.
 */
package com.zaldarex.server.proxies.client.nls;

import com.google.gwt.i18n.client.Messages;

public interface GHMessages extends Messages {

	String agentInstancesDialog_agentDeployedProjects();

	String agentInstancesDialog_close();

	String agents_agents();

	String agentTagCloudDialog_agentAttributeCloud();

	String proxiesPresenter_clearingRule();

	String proxiesPresenter_removingEngine();

	String proxiesPresenter_removingAllDisconnectedEngines();

	String proxiesPresenter_retrievingAgentAttributes();

	String proxiesPresenter_stoppingStub();

	String proxiesPresenter_clearingEngine();

	String proxiesView_proxyNotRegisteredTitle();

	String proxiesView_removeAlldisconnectedEngines();

	String proxiesView_removeAllDisconnectedEnginesMessage();

	/**
	 * The agent argument is substituted into the message pattern's placeholder, following GWT
	 * Messages formatting.
	 */
	String proxiesView_removeEngineMessage(String agent);

	String proxiesView_removeEngineTitle();

	String proxiesView_showAllrules();

	String proxiesView_viewAttributeCloud();

	String proxiesView_viewDeployedTitle();

	String proxiesView_viewRountingTitle();

	String proxiesView_host();

	String proxiesView_port();

	String proxiesView_activityLevelUnknown();

	String proxiesView_activityLevelNone();

	String proxiesView_activityLevelLow();

	String proxiesView_activityLevelMedium();

	String proxiesView_activityLevelHigh();

	String proxiesWebContentProvider_agents();

	String proxyObservationsFactory_observedRequests();

	String proxyObservationsFactory_recorded();

	String proxyObservationsFactory_routed();

	String proxyRulesDialog_close();

	String proxyRulesDialog_proxyRoutingRules();

	String proxyRulesDialog_activityId();

	String proxyRulesDialog_unavailable();

	String proxyRulesDialog_noRulesDefined();

	String proxyRulesDialog_noStatsToDisplay();

	String proxyRulesDialog_notObservingResources();

	String proxyRulesDialog_noObservedResources();

	String proxyRulesDialog_rules();

	String proxyRulesDialog_statistics();

	String proxyRulesDialog_observedResources();

	/**
	 * Proxy rule column name.
	 */
	String proxyRulesFactory_createBy();

	/**
	 * Proxy rule column name.
	 */
	String proxyRulesFactory_createFrom();

	/**
	 * Proxy rule column name.
	 */
	String proxyRulesFactory_environment();

	String proxyStatsDataGrid_observedRequests();

	String proxyStatsDataGrid_recorded();

	String proxyStatsDataGrid_routed();

	/**
	 * Ten labels in 30-second steps from 30s to 300s ago, one per statistics column.
	 */
	String proxyStatsDataGrid_30sAgo();

	String proxyStatsDataGrid_60sAgo();

	String proxyStatsDataGrid_90sAgo();

	String proxyStatsDataGrid_120sAgo();

	String proxyStatsDataGrid_150sAgo();

	String proxyStatsDataGrid_180sAgo();

	String proxyStatsDataGrid_210sAgo();

	String proxyStatsDataGrid_240sAgo();

	String proxyStatsDataGrid_270sAgo();

	String proxyStatsDataGrid_300sAgo();

	String proxiesView_type();

	String proxiesView_identifier();

	String proxiesView_domainAndEnvironments();

	String proxiesView_version();

	String proxiesView_attributes();

	String proxiesView_logLevel();

	String proxiesView_status();

	String proxiesView_lastPoll();

	String agentInstancesDialog_noInstancesRunning();

	String proxyDialogLayout_id();

	String proxyDialogLayout_configLocation();

	String proxyDialogLayout_none();

	String proxyDialogLayout_statistics();

	String proxyDialogLayout_resources();

	String proxyDialogLayout_logLevel();

	String proxyDialogLayout_selectLogLevel();

	String proxyDialogLayout_observationLevel();

	String proxyDialogLayout_selectObservationLevel();

	String proxyDialogLayout_waitingForStatsData();

	String proxyDialogLayout_waitingForResourcesData();

	String proxyDialogLayout_observationsNotSupported();

	String proxyRulesDialog_statisticsNotSupported();

	String proxyRulesDialog_resourceObservationsNotSupported();

	String proxyRulesFactory_condition();

	/**
	 * These four use a capitalized prefix, unlike the rest; the lookup key is the exact method
	 * name, case included.
	 */
	String ProxiesView_debug();

	String ProxiesView_error();

	String ProxiesView_info();

	String ProxiesView_warn();

	String proxyDialogLayout_capabilities();

	/**
	 * Title of activity columns added to the rules matrix after the
	 * condition column.
	 */
	String proxyRulesMatrixImpl_activity();

	/**
	 * Shown by ProxyWrapper.getDomainText when the proxy has no domains. These proxyWrapper_
	 * domain and environment strings are appended there as HTML constants, unescaped.
	 */
	String proxyWrapper_all();

	/**
	 * Replaces the "*" domain in the domain text.
	 */
	String proxyWrapper_allDomains();

	/**
	 * Replaces a null environment in a domain's environment list.
	 */
	String proxyWrapper_allEnvironments();

	/**
	 * Used with the virtualization and probe labels by getCapabilitiesDescription for engines,
	 * joined by ", ".
	 */
	String proxyWrapper_performanceTesting();

	String proxyWrapper_runningProbes();

	/**
	 * Returned by ProxyWrapper.getType when the proxy or its type is null.
	 */
	String proxyWrapper_unknown();

	String proxyWrapper_virtualization();

	/**
	 * Labels for the pending, OK, warning, disconnected and unknown proxy statuses.
	 */
	String iProxiesView_pending();

	String iProxiesView_ok();

	String iProxiesView_warning();

	String iProxiesView_disconnected();

	String iProxiesView_statusUnknown();

}
