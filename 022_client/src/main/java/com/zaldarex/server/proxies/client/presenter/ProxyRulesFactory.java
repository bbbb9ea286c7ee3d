package com.zaldarex.server.proxies.client.presenter;

import com.zaldarex.server.proxies.client.view.IProxiesView;
import com.zaldarex.server.proxies.shared.action.GetProxyRulesResult;
import com.zaldarex.server.proxies.shared.datamodel.WireProxyRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyRulesFactory {
	/**
	 * Pairs the displayed rules matrix with a client-to-wire rule map and the client rules in
	 * insertion order.
	 */
	public class ProxyRulesSet {
		private final Map<IProxiesView.ProxyRule, WireProxyRule> map = new HashMap<IProxiesView.ProxyRule, WireProxyRule>();
		private final List<IProxiesView.ProxyRule> list = new ArrayList<IProxiesView.ProxyRule>();
		private final ProxyRulesMatrixImpl rulesMatrix;

		public ProxyRulesSet(IProxiesView.Proxy proxy) {
			rulesMatrix = new ProxyRulesMatrixImpl(proxy);
		}
		
		public void addMapping(WireProxyRule wireRule, IProxiesView.ProxyRule clientRule) {
			// A client rule added twice appears twice in the list but only once in the map.
			map.put(clientRule, wireRule);
			list.add(clientRule);
		}

		public List<IProxiesView.ProxyRule> getRules() {
			return list;
		}
		
		public Map<IProxiesView.ProxyRule, WireProxyRule> getReverseMapping() {
			return map;
		}

		public ProxyRulesMatrixImpl getRulesMatrix() {
			return rulesMatrix;
		}
	}
	
	/**
	 * Creates the set of proxy rules that the user will see, converting the
	 * data structures that the back end provides (GetProxyRulesResult and
	 * WireProxyRules inside).
	 * @param proxy - the specific proxy to which these rules relate, or null for 
	 * generic rules not associated with any specific proxy.
	 * @param result - the rules as provided by the back end
	 * @return the client-side rules together with their mapping to the wire rules
	 */
	public ProxyRulesSet createProxyRules(IProxiesView.Proxy proxy, GetProxyRulesResult result) {
		final String conditionFieldName = result.getConditionFieldName();
		final List<String> activityFieldNames = result.getActivityFieldNames();
		final List<WireProxyRule> wireProxyRules = result.getRules();

		ProxyRulesSet clientRulesSet= new ProxyRulesSet(proxy);
		ProxyRulesMatrixImpl clientRulesMatrix = clientRulesSet.getRulesMatrix();
		// Without domains and environments, null is passed for the domain, environment, creator
		// and origin columns.
		if (result.hasDomainsAndEnvironments()) {
			clientRulesMatrix.setFieldNames("Domain", "Environment", "Created by", "Created from", conditionFieldName, activityFieldNames);
		} else {
			clientRulesMatrix.setFieldNames(null, null, null, null, conditionFieldName, activityFieldNames);
		}
		
		// A null rule list yields a set that has column names and no rules.
		if (wireProxyRules != null) {
			for (WireProxyRule wireProxyRule : wireProxyRules) {
				IProxiesView.ProxyRule clientRule = clientRulesMatrix.addRule(
						wireProxyRule.getDomain(), 
						wireProxyRule.getEnvironment(), 
						wireProxyRule.getOriginUser(),
						wireProxyRule.getOriginHost(),
						wireProxyRule.getCondition(), 
						wireProxyRule.getActivity());

				// The original wire rule is kept so a clear request can send it back unchanged.
				clientRulesSet.addMapping(wireProxyRule, clientRule);
			}
		}
		
		return clientRulesSet;
	}
}
