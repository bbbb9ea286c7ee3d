/*
 * Holds which directory groups map to which known role names, and notifies listeners under one
 * event name when the mapping changes. Each group key holds a set of role names. Callers first
 * register groups, then link or unlink roles. The data can be read back by group, inverted by
 * role, or as a comma-separated property string.
 */
package com.zaldarex.server.installer.groupmappings;

import com.zaldarex.server.container.shared.datamodel.Role;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.event.SwingPropertyChangeSupport;

public class GroupMappingsModel {
	public static final String MAPPINGS_CHANGED_EVENT = "mappingsChanged";

	private final PropertyChangeSupport propertyChangeSupport = new SwingPropertyChangeSupport(this);
	private final Set<String> roles = new HashSet<>();
	private final Map<String, Set<String>> groupMappings = new HashMap<>();

	public GroupMappingsModel(Set<String> roles) {
		this.roles.addAll(roles);
	}

	public void addGroups(Set<String> groups) {
		// Drops groups missing from the new set but keeps the existing roles of groups that
		// remain.
		groupMappings.keySet().retainAll(groups);
		for (String group : groups) {
			if (!groupMappings.containsKey(group)) {
				groupMappings.put(group, new HashSet<String>());
			}
		}
		// The old and new values differ, so the change support never skips this event as a no-op.
		propertyChangeSupport.firePropertyChange(MAPPINGS_CHANGED_EVENT, false, true);
	}
	
	public void addGroupMapping(String group, String role) {
		// Unknown roles are ignored, and the group must already be a key, because get returns null
		// otherwise. A duplicate role makes add return false, so no event fires.
		boolean added = roles.contains(role) && groupMappings.get(group).add(role);
		if (added) {
			propertyChangeSupport.firePropertyChange(MAPPINGS_CHANGED_EVENT, false, true);
		}
	}
	/**
	 * Merges rather than replaces: groups absent from the argument keep their roles, and role
	 * names come from String.valueOf of each Role without being checked against the known roles.
	 */
	public void setMappings(Map<String,Set<Role>> mappings)  {
		for (Map.Entry<String, Set<Role>> mapping : mappings.entrySet()) {
			Set<String> roleIds = new HashSet<String>();
			for (Role role : mapping.getValue()) {
				roleIds.add(String.valueOf(role));
			}
			groupMappings.put(mapping.getKey(), roleIds);
		}
		propertyChangeSupport.firePropertyChange(MAPPINGS_CHANGED_EVENT, false, true);
	}
	
	public void removeGroupMapping(String group, String role) {
		boolean removed = roles.contains(role) && groupMappings.get(group).remove(role);
		if (removed) {
			propertyChangeSupport.firePropertyChange(MAPPINGS_CHANGED_EVENT, false, true);
		}
	}

	public void addListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(MAPPINGS_CHANGED_EVENT, listener);
	}

	public Map<String, Set<String>> getGroupMappings() {
		// Copies only the outer map; each role set is the same set this model holds.
		return new HashMap<>(groupMappings);
	}

	public Map<String,Set<String>> getRoleMappings() {
		Map<String, Set<String>> roleMappings = new HashMap<>();

		for (String roleName : roles) {
			roleMappings.put(roleName, new HashSet<String>());
		}
		for(String group : groupMappings.keySet()) {
			if (groupMappings.containsKey(group)) {
				// Every role in a group's set must be a known role, or get returns null here.
				for (String role : groupMappings.get(group))
					roleMappings.get(role).add(group);
			}
		}
		return roleMappings;
	}

	public GroupMappingsModel copy() {
		GroupMappingsModel copy = new GroupMappingsModel(roles);
		for (Map.Entry<String, Set<String>> entry : groupMappings.entrySet()) {
			// Role sets are duplicated so edits to the copy do not reach this model; listeners are
			// not carried over.
			copy.groupMappings.put(entry.getKey(), new HashSet<>(entry.getValue()));
		}
		return copy;
	}

	public String toPropertyValue() {
		StringBuilder builder = new StringBuilder() ;

		for (String group:groupMappings.keySet()) {
			for (String role:groupMappings.get(group)) {
	            // Group admins linked to A and B gives 'admins=A,admins=B,' in HashSet order,
	            // ending with a comma.
	            builder.append(group).append("=").append(role).append(",");
			}
		}
        return builder.toString();
	}
	
}
