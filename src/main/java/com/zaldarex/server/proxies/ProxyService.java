/*
 * Contract of the proxy registry: registering proxies, finding them by id or by rule type, domain
 * and environment, reading per-proxy observation settings, managing listeners and waiting until
 * proxies have polled for a set of rule groups.
 */
package com.zaldarex.server.proxies;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.Collection;
import java.util.Set;

public interface ProxyService {

	Proxy.Registration register(Proxy.Registration registration);

	ConfiguredProxy getProxy(String id);

	Collection<ConfiguredProxy> getProxies();

	Collection<ConfiguredProxy> getProxies(Proxy.ProxyType proxyType, String ruleDomainName, String ruleEnvironmentName, boolean mustBeInDefaultServer);

	Set<String> getIds();

	int getInitialObservationLevel(ProxyId proxyid);

	Collection<EnvironmentId> getObservationEnvironments(ProxyId proxyId);

	void addListener(ProxyServiceListener l);

	void removeListener(ProxyServiceListener l);

	WaitForProxiesToPollResponse waitForAllProxiesToPoll(Set<RuleGroupId> ruleGroups);

	/**
	 * Names one rule group by proxy type, domain name and environment name, and gives the three
	 * parts of the underlying Triple named getters.
	 */
	public static class RuleGroupId extends Triple<Proxy.ProxyType, String, String> {

		public RuleGroupId(Proxy.ProxyType proxyType, String domainName, String environmentName) {
			super(proxyType, domainName, environmentName);
		}
		
		public Proxy.ProxyType getProxyType() {
			return getFirst();
		}
		
		public String getDomainName() {
			return getSecond();
		}
		
		public String getEnvironmentName() {
			return getThird();
		}
		
	}

}
