/*
 * Counts, per rule group, how many distinct proxies are expected to poll and how many polls have
 * arrived. addProxies records each proxy and group pair once and adds only new pairs to the
 * expected count; hasPolled adds one to the polled count of every group the proxy was recorded
 * under; forRuleGroup takes a snapshot of both counts. Proxies must be added before their polls,
 * since a poll from an unrecorded proxy counts nowhere.
 */
package com.zaldarex.server.proxies;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.zaldarex.server.proxies.ProxyService.RuleGroupId;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Captures all the proxies that should deliver config change notification for a cell
 * to all require domains and environments in the container, and allows query for the
 * number still outstanding.
 */
public class WaitForProxiesToPollResponse {
	
	/**
	 * HashMultimap keeps each proxy and group pair once, and put returns false for a repeat, so
	 * addProxies counts only new pairs.
	 */
	Multimap<ConfiguredProxy, RuleGroupId> proxiesToGroups = HashMultimap.create();
	Map<RuleGroupId, Integer> proxiesAvailable = new HashMap<>();
	Map<RuleGroupId, Integer> proxiesPolled = new HashMap<>();

	public void addProxies(RuleGroupId group, Collection<ConfiguredProxy> proxiesForConfig) {
		int added = 0;
		for (ConfiguredProxy proxy : proxiesForConfig) {
			// Example: adding proxies A, B, A to group G makes added 2; adding A to G again later
			// adds 0.
			if (proxiesToGroups.put(proxy, group)) {
				added++;
			}
		}
		increment(proxiesAvailable, group, added);
	}
	
	/**
	 * Each call adds one per group, so a second call for the same proxy counts it again and can
	 * push polled above available.
	 */
	public void hasPolled(ConfiguredProxy proxy) {
		Collection<RuleGroupId> groups = proxiesToGroups.get(proxy);
		for (RuleGroupId group : groups) {
			increment(proxiesPolled, group, 1);
		}
	}

	/**
	 * A missing key starts at the increment, so adding zero still creates an entry with value 0.
	 */
	private void increment(Map<RuleGroupId, Integer> map, RuleGroupId key, int increment) {
		Integer integer = map.get(key);
		if (integer == null) {
			map.put(key, increment);
		} else {
			map.put(key, integer + increment);
		}
	}
	
	/**
	 * An unknown group yields 0 polled of 0 available.
	 */
	public ProxyGroupPollResponse forRuleGroup(RuleGroupId group) {
		Integer proxiesPolled = this.proxiesPolled.get(group);
		Integer proxiesAvailable = this.proxiesAvailable.get(group);
		return new ProxyGroupPollResponse(
				proxiesPolled == null ? 0 : proxiesPolled,
				proxiesAvailable == null ? 0 : proxiesAvailable);
	}
		
	public static class ProxyGroupPollResponse {
		
		private final int proxiesPolled;
		private final int proxiesAvailable;

		public ProxyGroupPollResponse(int proxiesPolled, int proxiesAvailable) {
			this.proxiesPolled = proxiesPolled;
			this.proxiesAvailable = proxiesAvailable;
		}

		public int getProxiesPolled() {
			return proxiesPolled;
		}

		public int getProxiesAvailable() {
			return proxiesAvailable;
		}
		
		/**
		 * Exact equality: 3 of 3 is true, 0 of 0 is also true, and 4 of 3 is false.
		 */
		public boolean allPolled() {
			return proxiesPolled == proxiesAvailable;
		}
		
		public boolean anyPolled() {
			return proxiesPolled > 0;
		}

	}

}
