/*
 * Holds one client-side proxy rule in the form the rules matrix and view read it: the owning proxy
 * (null for generic rules), the rule id, the origin user and host, the condition and the activity
 * values by position. Domain and environment are the only fields that can change after
 * construction.
 */
package com.zaldarex.server.proxies.client.presenter;

import com.zaldarex.server.proxies.client.view.IProxiesView;

import java.util.List;

final class ProxyRuleImpl implements IProxiesView.ProxyRule {
	private final IProxiesView.Proxy proxy;
	private String domain;
	private String environment;
	private final String originUser;
	private final String originHost;
	private final String condition;
	private final List<String> activity;
	private final String ruleId;

	public ProxyRuleImpl(IProxiesView.Proxy proxy, String ruleId, String domain, String environment, String originUser, String originHost, String condition, List<String> activity) {
		this.proxy = proxy;
		this.ruleId = ruleId;
		this.domain = domain;
		this.environment = environment;
		this.originUser = originUser;
		this.originHost = originHost;
		this.condition = condition;
		// The activity list is kept as given, so its length decides which activity columns have
		// values.
		this.activity = activity;
	}

	@Override
	public IProxiesView.Proxy getProxy() {
		return proxy;
	}

	@Override
	public String getRuleId() {
		return ruleId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getCondition() {
		return condition;
	}
	
	public String getActivityFieldValue(int activityFieldIndex) {
		// An index past the end yields an empty string, so a rule with fewer activity values than
		// columns shows blank cells. For example, with two values, index 2 returns "".
		if (activityFieldIndex < activity.size()) {
			return activity.get(activityFieldIndex);
		} else {
			return "";
		}
	}

	public String getOriginUser() {
		return originUser;
	}

	public String getOriginHost() {
		return originHost;
	}
}
