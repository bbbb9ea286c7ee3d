/*
 * Value object for one observation request. The two public constructors pick the target: a single
 * proxy, or an environment's proxies of an intercept type. Each constructor leaves the other
 * target null and funnels into the private one. Equality and hashing cover all four fields, so
 * identical rules collapse in hash-based sets and maps.
 */
package com.zaldarex.server.proxies.server.observation;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;

import java.util.Objects;

/**
 * Asks for observation at a level (0 none, 1 statistics, 2 resources), either of one proxy or of
 * every proxy of an intercept type in an environment.
 */
public class ProxyObservationRule {

	public final ProxyId proxyId;
	public final String interceptType;
	public final EnvironmentId environmentId;
	public final int level;

	/**
	 * Proxy-targeted form, with environmentId left null.
	 */
	public ProxyObservationRule(ProxyId proxyId, String interceptType, int level) {
		this(proxyId, null, interceptType, level);
	}

	/**
	 * Environment-targeted form, with proxyId left null.
	 */
	public ProxyObservationRule(EnvironmentId environmentId, String interceptType, int level) {
		this(null, environmentId, interceptType, level);
	}

	private ProxyObservationRule(ProxyId proxyId, EnvironmentId environmentId, String interceptType, int level) {
		this.proxyId = proxyId;
		this.environmentId = environmentId;
		this.interceptType = interceptType;
		this.level = level;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ProxyObservationRule)) {
			return false;
		}
		ProxyObservationRule other = (ProxyObservationRule) obj;
		// Objects.equals lets the null target of each form compare equal. A proxy rule with a
		// non-null proxyId therefore never equals an environment rule.
		return level == other.level && Objects.equals(proxyId, other.proxyId)
				&& Objects.equals(environmentId, other.environmentId)
				&& Objects.equals(interceptType, other.interceptType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(proxyId, environmentId, interceptType, level);
	}
}
