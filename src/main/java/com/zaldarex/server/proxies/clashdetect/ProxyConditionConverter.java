/*
 * Turns a Proxy.Condition tree into a sorted list of alternatives. extractRules walks the tree,
 * making a ContainerCondition for each AND or OR and a BasicCondition for each leaf, using
 * currentRule as the node that receives children. flattenRules then splits nested ORs into their
 * operands, and the list is sorted by ProxyCondition's natural order. All of this lives in
 * instance fields, so a second getCanonicalForm call builds on the first call's state; callers
 * create a new converter for each conversion.
 */
package com.zaldarex.server.proxies.clashdetect;

import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ProxyConditionConverter {

	private final Proxy.Condition condition;
	private ProxyCondition topRule = null;
	private ProxyCondition currentRule = null;
	private final List<ProxyCondition> flattened;

	public ProxyConditionConverter(Proxy.Condition condition) {
		this.condition = condition;
		flattened = new LinkedList<>();
	}
	
	public List<ProxyCondition> getCanonicalForm() {
		extractRules(condition);
		flattenRules(topRule);
		Collections.sort(flattened);
		return flattened;
	}

	/**
	 * Only OR nodes are split: OR(OR(a, b), AND(c, d)) becomes a, b and AND(c, d) before sorting.
	 */
	private void flattenRules(ProxyCondition rule) {
		if (rule == null)
			return;
		if (rule.getType() == Proxy.Condition.Type.OR) {
			ContainerCondition orCondition = (ContainerCondition) rule;
			flattenRules(orCondition.left);
			flattenRules(orCondition.right);
		} else
			flattened.add(rule);
	}

	/**
	 * NOT conditions create no node, so their whole subtree is dropped and the parent slot stays
	 * null. A leaf's string is the int condition in decimal, or the string condition, or
	 * "name=value" when a non-blank header name exists, for example "Accept=json".
	 */
	private void extractRules(Proxy.Condition condition) {
		Proxy.Condition.Type type = condition.getType();
		String conditionString;
		ProxyCondition newRule = null;
		switch (type) {
		case AND:
		case OR:
			newRule = new ContainerCondition(type);
			if (topRule == null)
				topRule = newRule;
			addToContainer(newRule);
			// Saving and restoring the parent lets siblings after a nested container attach to the
			// right node.
			ProxyCondition parentRule = currentRule;
			currentRule = newRule;
			extractRules(condition.getFirstCondition());
			extractRules(condition.getSecondCondition());
			currentRule = parentRule;
			break;
		case NOT:
			break;
		default:
			if (condition.getHeaderName() == null || condition.getHeaderName().trim()
					.length() == 0) {
				if (condition.hasIntCondition())
					conditionString = "" + condition.getIntCondition();
				else
					conditionString = condition.getStringCondition();
			} else {
				conditionString = String.format("%s=%s",
						condition.getHeaderName(),
						condition.getStringCondition());
			}
			newRule = new BasicCondition(type, conditionString);
			addToContainer(newRule);
		}
	}

	/**
	 * Fills left, then right; a third child is ignored. With no current node, the new node becomes
	 * the root, which covers a condition that is a single leaf.
	 */
	private void addToContainer(ProxyCondition newRule) {
		if (currentRule instanceof ContainerCondition) {
			ContainerCondition containerRule = (ContainerCondition) currentRule;
			if (containerRule.left == null)
				containerRule.left = newRule;
			else if (containerRule.right == null)
				containerRule.right = newRule;
		} else if (currentRule == null) {
			currentRule = newRule;
			topRule = newRule;
		}
	}

}
