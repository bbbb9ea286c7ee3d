/*
 * Detects whether a new proxy condition overlaps the conditions of proxy rules already registered
 * in one domain. As a rule listener it stores the canonical form of each added non-recording rule
 * that has an originator, under the rule id, and drops it on removal. conditionClash converts the
 * candidate to canonical form and compares each of its elements with each element of every stored
 * rule from a different source, returning the first clashing source. The map is a
 * ConcurrentHashMap, so checks can iterate it while events add or remove entries.
 */
package com.zaldarex.server.proxies.clashdetect;

import com.zaldarex.server.proxies.ProxyRule;
import com.zaldarex.server.proxies.ProxyRuleListener;
import com.zaldarex.server.proxies.server.observation.ProxyObservationRule;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * A simple clash detector.
 *
 */
public class BasicClashDetector implements ClashDetector, ProxyRuleListener {
	
	private static final Logger logger = Logger.getLogger(BasicClashDetector.class.getName());
	
	private final String domainName;
	/**
	 * Keyed by proxy rule id; each value pairs the originator resource id with the sorted
	 * canonical condition list.
	 */
	private final Map<String, Rule> rules;

	public BasicClashDetector(String domainName) {
		this.domainName = domainName;
		rules = new ConcurrentHashMap<>();
	}

	/**
	 * Returns null when nothing clashes, otherwise the clashing rule's source id, or "<unknown>"
	 * when that rule has none. Rules from the same source are skipped, so a source never clashes
	 * with itself; a null sourceId skips nothing. Map iteration order is unspecified, so with
	 * several clashes which id is returned is not fixed.
	 */
	@Override
	public String conditionClash(String sourceId, Proxy.Condition condition) {
		ProxyConditionConverter converter = new ProxyConditionConverter(condition);
		List<ProxyCondition> rule = converter.getCanonicalForm();
		logger.fine("Checking condition: " + rule);
		for (Rule ruleValue : rules.values()) {
			String sourceResourceId = ruleValue.getSourceResourceId();
			if (sourceResourceId != null && sourceResourceId.equals(sourceId))
				continue;
			List<ProxyCondition> storedRule = ruleValue.getCanonicalRule();
			logger.fine("Does it clash with: " + storedRule);
			if (isClash(storedRule, rule)) {
				logger.fine("Clashes");
				return sourceResourceId != null ? sourceResourceId : "<unknown>";
			}
		}
		logger.fine("OK");
		return null;
	}

	/**
	 * The canonical lists hold the operands of top-level ORs, so one overlapping pair of
	 * alternatives is enough to report a clash.
	 */
	private boolean isClash(List<ProxyCondition> storedRule, List<ProxyCondition> rule) {
		for (ProxyCondition r : rule) {
			for (ProxyCondition stored : storedRule) {
				if (isClash(r, stored))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Equality is checked first; then each side is tried as the BasicCondition, because the
	 * comparisons below look only at the type of the basic side.
	 */
	private boolean isClash(ProxyCondition rule, ProxyCondition stored) {
		if (rule.equals(stored))
			return true;
		if (rule instanceof BasicCondition) {
			BasicCondition basicRule = (BasicCondition) rule;
			if (urlPrefixCompare(stored, basicRule))
				return true;
			if (hostCompare(stored, basicRule))
				return true;
			if (urlCompare(stored, basicRule))
				return true;
		}
		if (stored instanceof BasicCondition) {
			BasicCondition basicRule = (BasicCondition) stored;
			if (urlPrefixCompare(rule, basicRule))
				return true;
			if (hostCompare(rule, basicRule))
				return true;
			if (urlCompare(rule, basicRule))
				return true;
		}
		return false;
	}
	
	/**
	 * For a URL condition, a container matches if its first URL-typed child, left before right,
	 * has a string form containing the URL; any other condition is matched on its own string form.
	 */
	private boolean urlCompare(ProxyCondition rule, BasicCondition basicRule) {
		if (basicRule.type == Proxy.Condition.Type.URL) {
			String url = basicRule.getConditionString();
			if (rule instanceof ContainerCondition) {
				ContainerCondition c = (ContainerCondition) rule;
				if (c.left.getType() == Proxy.Condition.Type.URL)
					return c.left.asString().contains(url);
				else if (c.right.getType() == Proxy.Condition.Type.URL)
					return c.right.asString().contains(url);
			} else if (rule.asString().contains(url)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same shape as urlCompare, using HOST-typed children and the host string.
	 */
	private boolean hostCompare(ProxyCondition rule, BasicCondition basicRule) {
		if (basicRule.type == Proxy.Condition.Type.HOST) {
			String host = basicRule.getConditionString();
			if (rule instanceof ContainerCondition) {
				ContainerCondition c = (ContainerCondition) rule;
				if (c.left.getType() == Proxy.Condition.Type.HOST)
					return c.left.asString().contains(host);
				else if (c.right.getType() == Proxy.Condition.Type.HOST)
					return c.right.asString().contains(host);
			} else if (rule.asString().contains(host)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For a URL prefix, a container matches if its first URL or URL_PREFIX child has a raw
	 * condition starting with the prefix; any other condition is cast to BasicCondition and tested
	 * the same way. Example: prefix "/api" matches a stored URL condition "/api/users".
	 */
	private boolean urlPrefixCompare(ProxyCondition rule, BasicCondition basicRule) {
		if (basicRule.type == Proxy.Condition.Type.URL_PREFIX) {
			String prefix = basicRule.getConditionString();
			if (rule instanceof ContainerCondition) {
				ContainerCondition c = (ContainerCondition) rule;
				if (c.left.getType() == Proxy.Condition.Type.URL || c.left.getType() == Proxy.Condition.Type.URL_PREFIX) {
					BasicCondition contained = (BasicCondition) c.left;
					return contained.condition.startsWith(prefix);
				} else if (c.right.getType() == Proxy.Condition.Type.URL || c.right.getType() == Proxy.Condition.Type.URL_PREFIX) {
					BasicCondition contained = (BasicCondition) c.right;
					return contained.condition.startsWith(prefix);
				}
			} else {
				BasicCondition otherRule = (BasicCondition) rule;
				if (otherRule.condition.startsWith(prefix))
					return true;
			}
		}
		return false;
	}

	@Override
	public void onRuleAdded(ProxyRule rule) {
		// Only rules of this detector's domain are tracked; rules whose activity has a recording,
		// and rules without an originator, are never stored.
		if (!domainName.equals(rule.getDomain()))
			return;
		if (rule.getActivity().hasRecording())
			return;
		Proxy.Condition condition = rule.getCondition();
		Proxy.Originator originator = rule.getOriginator();
		if (originator != null) {
			String resourceId = originator.getResourceId();
			ProxyConditionConverter converter = new ProxyConditionConverter(condition);
			List<ProxyCondition> canonicalRule = converter.getCanonicalForm();
			Rule r = new Rule(resourceId, canonicalRule);
			// A repeat id replaces the earlier entry.
			rules.put(rule.getId(), r);
		}
	}

	/**
	 * The stored canonical form is left as it is when a rule changes.
	 */
	@Override
	public void onRuleChanged(ProxyRule modifiedProxyRule) {
	}

	@Override
	public void onRuleRemoved(ProxyRule removedProxyRule) {
		rules.remove(removedProxyRule.getId());
	}

	/**
	 * Observation rules are not tracked.
	 */
	@Override
	public void onRuleAdded(ProxyObservationRule observationRule) {
	}

	@Override
	public void onRuleRemoved(ProxyObservationRule staleObservationRule) {
	}

}
