/*
 * Wraps another ClashDetector and forwards every rule event to it, while conditionClash asks the
 * delegate only when delegation is on and otherwise reports no clash. setDelegating switches this
 * at runtime.
 */
package com.zaldarex.server.proxies.clashdetect;

import com.zaldarex.server.proxies.ProxyRule;
import com.zaldarex.server.proxies.server.observation.ProxyObservationRule;
import com.zaldarex.vie.comms.proxy.Proxy;

public class SwitchableClashDetector implements ClashDetector {
	
	private final ClashDetector delegate;
	private boolean isDelegating;

	public SwitchableClashDetector(ClashDetector delegate, boolean isDelegating) {
		this.delegate = delegate;
		this.isDelegating = isDelegating;
	}
	
	@Override
	public String conditionClash(String sourceId, Proxy.Condition condition) {
		if (isDelegating)
			return delegate.conditionClash(sourceId, condition);
		else
			return null;
	}

	/**
	 * Events are forwarded even while switched off, so the delegate's stored rules are current as
	 * soon as delegation is turned on.
	 */
	@Override
	public void onRuleAdded(ProxyRule rule) {
		delegate.onRuleAdded(rule);
	}

	@Override
	public void onRuleAdded(ProxyObservationRule observationRule) {
		delegate.onRuleAdded(observationRule);
	}

	@Override
	public void onRuleRemoved(ProxyRule rule) {
		delegate.onRuleRemoved(rule);
	}

	@Override
	public void onRuleRemoved(ProxyObservationRule observationRule) {
		delegate.onRuleRemoved(observationRule);
	}

	@Override
	public void onRuleChanged(ProxyRule rule) {
		delegate.onRuleChanged(rule);
	}

	public void setDelegating(boolean isDelegating) {
		this.isDelegating = isDelegating;
	}
}
