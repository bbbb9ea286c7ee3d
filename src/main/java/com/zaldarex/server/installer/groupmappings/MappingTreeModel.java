/*
 * Turns a name-to-names map into a two-level Swing tree under a named root, reusing top-level
 * nodes across updates. setMappings removes stale top-level nodes, rebuilds the children of every
 * remaining one, sorts both levels by name and reloads the tree. The roleModel flag marks
 * top-level nodes as roles and their children as the other kind, so in the group tree 'admins' is
 * not a role and its child 'Admin' is.
 */
package com.zaldarex.server.installer.groupmappings;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

class MappingTreeModel extends DefaultTreeModel {
	private final MappingNode rootNode;
	/**
	 * Top-level nodes by name. A key missing from a later map loses its node.
	 */
	private final Map<String, MappingNode> parents = new HashMap<>();
	private final boolean roleModel;

	MappingTreeModel(String rootName, Map<String, Set<String>> mappings, boolean roleModel) {
		super(new MappingNode(rootName, roleModel));
		this.roleModel = roleModel;
		// DefaultTreeModel keeps the node passed to super in root; the cast gives a typed handle
		// to it.
		rootNode = (MappingNode) root;
		setMappings(mappings);
	}

	void setMappings(Map<String,Set<String>> mappings) {
		for (MappingNode parentNode : parents.values()) {
			if (!mappings.containsKey(parentNode.getUserObject())) {
				rootNode.remove(parentNode);
			}
		}
		parents.keySet().retainAll(mappings.keySet());
		for (String parent : mappings.keySet()) {
			MappingNode parentNode = getParent(parent);
			parentNode.removeAllChildren();
			for (String child : mappings.get(parent)) {
				// Children cannot hold children, so the tree never goes deeper than two levels
				// below the root.
				MappingNode childNode = new MappingNode(child, false, !roleModel);
				parentNode.add(childNode);
			}
			parentNode.sort();
		}
		rootNode.sort();
		// Nodes were changed without per-node events, so reload() tells the views once about the
		// whole structure.
		reload();
	}

	private MappingNode getParent(String parent) {
		if (!parents.containsKey(parent)) {
			MappingNode parentNode = new MappingNode(parent,roleModel);
			rootNode.add(parentNode);
			parents.put(parent, parentNode);
			return parentNode;
		} else {
			return parents.get(parent);
		}
	}

	@Override
	public MappingNode getRoot() {
		return rootNode;
	}

	static class MappingNode extends DefaultMutableTreeNode implements Comparable<MappingNode> {
		private final boolean role;

		public boolean isRole() {
			return role;
		}

		protected MappingNode(String userObject, boolean allowsChildren, boolean role) {
			super(userObject,allowsChildren);
			this.role = role;
		}

		protected MappingNode(String userObject, boolean role) {
			super(userObject);
			this.role = role;
		}

		void sort() {
			// A node that has never had a child has a null list, hence the check.
			if (children!=null)
				children.sort(null); // natural order: the nodes are MappingNodes
		}

		
		@Override
		public int compareTo(MappingNode o) {
			// Plain, case-sensitive String order: 'Zeta' sorts before 'alpha'.
			return String.valueOf(getUserObject()).compareTo(String.valueOf(o.getUserObject()));
		}
	}
}
