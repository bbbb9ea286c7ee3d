/*
 * Holds what BasicClashDetector stores per proxy rule: the originator resource id, possibly null,
 * and the canonical condition list, kept as given.
 */
package com.zaldarex.server.proxies.clashdetect;

import java.util.List;

public class Rule {
	private final String sourceResourceId;
	private final List<ProxyCondition> canonicalRule;
	public Rule(String sourceResourceId, List<ProxyCondition> canonicalRule) {
		this.sourceResourceId = sourceResourceId;
		this.canonicalRule = canonicalRule;
	}
	public String getSourceResourceId() {
		return sourceResourceId;
	}
	public List<ProxyCondition> getCanonicalRule() {
		return canonicalRule;
	}
}
