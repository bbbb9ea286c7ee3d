/*
 * Holds one behaviour parameter's name, description and default value as strings; the fields are
 * public yet also have getters, and equality covers all three.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Objects;

/**
 * A parameter of a stub behaviour.
 */
public class BehaviourParameterDetails implements IsSerializable {

	public String name;
	public String description;
	/**
	 * Nothing checks for null here; equals and hashCode go through Objects, so null defaults
	 * compare equal to each other without throwing.
	 */
	public String defaultValue;

	BehaviourParameterDetails() {
		// for serialisation
	}

	public BehaviourParameterDetails(final String name, final String description, final String defaultValue) {
		this.name = name;
		this.description = description;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the three fields that equals checks, keeping equal parameters in the same
		// hash bucket.
		return Objects.hash(name, description, defaultValue);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final BehaviourParameterDetails other = (BehaviourParameterDetails) obj;
		return Objects.equals(name, other.name)
				&& Objects.equals(description, other.description)
				&& Objects.equals(defaultValue, other.defaultValue);
	}

	@Override
	public String toString() {
		return "BehaviourParameterDetails [name=" + name + ", description=" + description + ", defaultValue=" + defaultValue + "]";
	}
}
