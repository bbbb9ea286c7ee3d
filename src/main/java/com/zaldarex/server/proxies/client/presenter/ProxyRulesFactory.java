package com.zaldarex.server.proxies.client.presenter;

import com.zaldarex.server.proxies.client.nls.GHMessages;
import com.zaldarex.server.proxies.client.view.IProxiesView;
import com.zaldarex.server.proxies.shared.action.GetProxyRulesResult;
import com.zaldarex.server.proxies.shared.datamodel.WireProxyRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Proxy rules factory.
 *
 */
public class ProxyRulesFactory {

	private final GHMessages ghMessages;

	/**
	 * Constructor.
	 * 
	 * @param ghMessages
	 * 
	 */
	public ProxyRulesFactory(final GHMessages ghMessages) {
		this.ghMessages = ghMessages;
	}

	/**
	 * Process the rule fields from the supplied results object into a set of
	 * client-side {@link IProxiesView.ProxyRule}s, setting the column headings
	 * too.
	 *
	 * @param proxy
	 * @param result
	 *            Proxy routing rules.
	 */
	public ProxyRulesSet createProxyRules(final IProxiesView.Proxy proxy,
			final GetProxyRulesResult result) {
		String conditionFieldName = result.getConditionFieldName();
		// Only the exact name "Condition" is localised, and any other name is shown as sent. The
		// name must be non-null, or equals() throws NullPointerException.
		if (conditionFieldName.equals("Condition")) {
			conditionFieldName = ghMessages.proxyRulesFactory_condition();
		}
		List<String> activityFieldNames = result.getActivityFieldNames();
		List<WireProxyRule> wireProxyRules = result.getRules();
		ProxyRulesSet clientRulesSet = new ProxyRulesSet(proxy);
		ProxyRulesMatrixImpl clientRulesMatrix = clientRulesSet.getRulesMatrix();

		if (result.hasDomainsAndEnvironments()) {
			// The domain name is always passed as null here, so no domain column is ever created.
			// The environment, user and host columns appear only when the result carries domains
			// and environments.
			clientRulesMatrix.setFieldNames(
					null, ghMessages.proxyRulesFactory_environment(),
					ghMessages.proxyRulesFactory_createBy(),
					ghMessages.proxyRulesFactory_createFrom(),
					conditionFieldName, activityFieldNames);
		} else {
			clientRulesMatrix.setFieldNames(null, null, null, null,
					conditionFieldName, activityFieldNames);
		}

		// A null rule list produces a set that has column headings but no rules.
		if (wireProxyRules != null) {
			for (WireProxyRule wireProxyRule : wireProxyRules) {
				IProxiesView.ProxyRule clientRule = clientRulesMatrix.addRule(wireProxyRule.getId(),
						wireProxyRule.getDomain(),
						wireProxyRule.getEnvironment(),
						wireProxyRule.getOriginUser(),
						wireProxyRule.getOriginHost(),
						wireProxyRule.getCondition(),
						wireProxyRule.getActivity());
				// The mapping lets a rule picked in the view be turned back into the wire rule it
				// came from.
				clientRulesSet.addMapping(wireProxyRule, clientRule);
			}
		}

		return clientRulesSet;
	}


	/**
	 * Simple class to handle a set of proxy rules and to simplify mapping
	 * from client-side ProxyRule instances to wire ProxyRule instances
	 * back.
	 */
	public class ProxyRulesSet {

		private final Map<IProxiesView.ProxyRule, WireProxyRule> map;

		private final List<IProxiesView.ProxyRule> list;

		private final ProxyRulesMatrixImpl rulesMatrix;

		/**
		 * Constructor.
		 *
		 * @param proxy
		 */
		public ProxyRulesSet(final IProxiesView.Proxy proxy) {
			this.map = new HashMap<>();
			this.list = new ArrayList<>();
			rulesMatrix = new ProxyRulesMatrixImpl(proxy, ghMessages);
		}

		/**
		 * Map from client-side rules to wire rules so that we can map back.
		 *
		 * @param wireRule
		 * @param clientRule
		 */
		public void addMapping(final WireProxyRule wireRule,
				final IProxiesView.ProxyRule clientRule) {
			/*
			 * Update the map from client to wire rules and also the list.
			 */
			map.put(clientRule, wireRule);
			list.add(clientRule);
		}

		/**
		 * @return the rules
		 */
		public List<IProxiesView.ProxyRule> getRules() {
			// This returns the live list, not a copy, so changes made by callers show up in this
			// set.
			return list;
		}

		/**
		 * @return the reverseMapping
		 */
		public Map<IProxiesView.ProxyRule, WireProxyRule> getReverseMapping() {
			return map;
		}

		/**
		 * @return the rulesMatrix
		 */
		public ProxyRulesMatrixImpl getRulesMatrix() {
			return rulesMatrix;
		}


	}
}
