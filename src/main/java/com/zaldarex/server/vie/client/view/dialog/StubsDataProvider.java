/*
 * Groups stub definitions by name in a name-sorted map and sorts each name's versions. It then
 * publishes the names as this provider's list, and getVersionsDataProvider serves the versions of
 * a chosen name.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.view.client.ListDataProvider;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Lists the names of the given stubs in order, and for each name a provider of its versions.
 */
public class StubsDataProvider extends ListDataProvider<StubDefinitionNameNode> {

	/**
	 * TreeMap orders keys by StubDefinitionNameNode.compareTo, so names appear in string order.
	 */
	private final Map<StubDefinitionNameNode, List<StubDefinition>> versions = new TreeMap<StubDefinitionNameNode, List<StubDefinition>>();

	public StubsDataProvider(Set<StubDefinition> stubs) {
		for (StubDefinition stub : stubs) {
			StubDefinitionNameNode node = new StubDefinitionNameNode(stub.getName());
			// Nodes with equal names are equal, so two stubs named "a" share one list.
			if (!versions.containsKey(node)) {
				versions.put(node, new ArrayList<StubDefinition>());
			}
			versions.get(node).add(stub);
		}
		for (List<StubDefinition> list : versions.values()) {
			// Versions are sorted by StubDefinition's natural ordering.
			Collections.sort(list);
		}
		getList().addAll(versions.keySet());
	}

	public ListDataProvider<StubDefinition> getVersionsDataProvider(StubDefinitionNameNode nameNode) {
		// A null or unknown name gives an empty list. A known name's stored list is wrapped
		// directly.
		List<StubDefinition> list = nameNode == null ? null : versions.get(nameNode);
		return new ListDataProvider<StubDefinition>(list == null ? new ArrayList<StubDefinition>() : list);
	}
}
