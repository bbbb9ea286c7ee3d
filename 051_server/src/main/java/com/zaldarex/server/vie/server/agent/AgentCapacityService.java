/*
 * Hands out agent ids for stub criteria as fresh random UUID strings: the single-criterion form
 * returns a one-element set, and the set form gives each criterion exactly one id.
 */
package com.zaldarex.server.vie.server.agent;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;
import com.zaldarex.server.vie.server.stub.Stub;

import java.util.Set;
import java.util.UUID;

public class AgentCapacityService {

	public Set<String> getCapacity(Stub.Criteria criteria) {
		// placeholder: reports a single randomly generated agent id
		return ImmutableSet.of(UUID.randomUUID().toString());
	}

	/**
	 * Each input criterion maps to one new id, so the multimap's size equals the set's size, and
	 * an empty set yields an empty multimap.
	 */
	public SetMultimap<Stub.Criteria, String> getCapacity(Set<Stub.Criteria> criteria) {
		ImmutableSetMultimap.Builder<Stub.Criteria, String> map = ImmutableSetMultimap.builder();
		for (Stub.Criteria criterion : criteria) {
			map.put(criterion, UUID.randomUUID().toString());
		}
		return map.build();
	}
}
