/*
 * Describes one behaviour as a name, type, description and parameter list, exposed only through
 * getters because the fields are private; GWT RPC serializes it, and equality and hashing cover
 * all four fields.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.List;
import java.util.Objects;

/**
 * A behaviour a stub definition offers.
 */
public class BehaviourDetails implements IsSerializable {

	private String name;
	private String type;
	private String description;
	/**
	 * Held by reference as passed, and getParameters returns that same list, so a change made
	 * through either side shows up in the other and affects equals and hashCode.
	 */
	private List<BehaviourParameterDetails> parameters;

	BehaviourDetails() {
		// for serialisation
	}

	public BehaviourDetails(final String name, final String type, final String description, final List<BehaviourParameterDetails> parameters) {
		this.name = name;
		this.type = type;
		this.description = description;
		this.parameters = parameters;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public List<BehaviourParameterDetails> getParameters() {
		return parameters;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, type, description, parameters);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final BehaviourDetails other = (BehaviourDetails) obj;
		// Parameter lists compare element by element in order, each through
		// BehaviourParameterDetails.equals.
		return Objects.equals(name, other.name)
				&& Objects.equals(type, other.type)
				&& Objects.equals(description, other.description)
				&& Objects.equals(parameters, other.parameters);
	}

	@Override
	public String toString() {
		return "BehaviourDetails [name=" + name + ", type=" + type + ", description=" + description + ", parameters=" + parameters + "]";
	}
}
