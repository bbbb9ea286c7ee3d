/*
 * Contract for clash detectors: conditionClash returns the clashing source id, or null when there
 * is none, and doesConditionClash reduces that to a boolean.
 */
package com.zaldarex.server.proxies.clashdetect;

import com.zaldarex.server.proxies.ProxyRuleListener;
import com.zaldarex.vie.comms.proxy.Proxy;

public interface ClashDetector extends ProxyRuleListener {
	
	String conditionClash(String rootId, Proxy.Condition condition);

	default boolean doesConditionClash(String rootId, Proxy.Condition condition) {
		return conditionClash(rootId, condition) != null;
	}

}
