/*
 * Holds one node of an application model tree: a fixed type, name, id and parent id, plus two
 * growing lists of child nodes and recorded executions. Children are attached with addChild, and
 * the link to the parent is kept only as the parentId value, never as an object reference.
 */
package com.zaldarex.server.results.server.datamodel;

import com.zaldarex.server.results.shared.datamodel.WireAppModelItem.AppModelItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of an application model tree (project, folder, suite, test, ...) with the executions
 * found for it.
 */
public class AppModelItem {

	private final AppModelItemType type;
	private final String name;
	private final String id;
	private final Long parentId;
	private final List<AppModelItem> children = new ArrayList<AppModelItem>();
	private final List<Execution> executions = new ArrayList<Execution>();

	public AppModelItem(final AppModelItemType type, final String name, final String id, final Long parentId) {
		this.type = type;
		this.name = name;
		this.id = id;
		this.parentId = parentId;
	}

	public AppModelItemType getType() {
		return this.type;
	}

	public String getName() {
		return this.name;
	}

	public String getId() {
		return this.id;
	}

	public Long getParentId() {
		return this.parentId;
	}

	/**
	 * Returns the internal list itself, so anything a caller adds to it changes this node
	 * directly.
	 */
	public List<AppModelItem> getChildren() {
		return this.children;
	}

	public void addChild(final AppModelItem child) {
		this.children.add(child);
	}

	public List<Execution> getExecutions() {
		return this.executions;
	}

	public void addExecution(final Execution execution) {
		this.executions.add(execution);
	}
}
