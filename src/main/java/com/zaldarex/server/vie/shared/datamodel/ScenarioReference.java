/*
 * Carries a saved scenario as a list row: id, name, owner, environment and status, all public and
 * serialisable through GWT RPC. getLogicalIdentifier reduces a row to the ScenarioId used to look
 * the scenario up.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;
import java.util.Objects;

/**
 * A saved scenario as lists show it.
 */
public class ScenarioReference implements IsSerializable {

	public Long id;
	public String name;
	public String owner;
	public EnvironmentReference environmentReference;
	public ScenarioStatus status;

	ScenarioReference() {
		// for serialisation
	}

	/**
	 * Sets only the name; id, owner, environment and status stay null, so getLogicalIdentifier
	 * cannot be called on such an object.
	 */
	public ScenarioReference(final String name) {
		this.name = name;
	}

	public ScenarioReference(final Long id, final String name, final String owner, final EnvironmentReference environmentReference, final ScenarioStatus status) {
		this.id = id;
		this.name = name;
		this.owner = owner;
		this.environmentReference = environmentReference;
		this.status = status;
	}

	/**
	 * Pairs the environment's own logical identifier with this id; a null environmentReference
	 * throws NullPointerException here.
	 */
	public ScenarioId getLogicalIdentifier() {
		return new ScenarioId(environmentReference.getLogicalIdentifier(), id);
	}

	@Override
	public int hashCode() {
		// Every field takes part, so two rows for the same scenario differ when their name, owner
		// or status differ.
		return Objects.hash(id, name, owner, environmentReference, status);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final ScenarioReference other = (ScenarioReference) obj;
		return Objects.equals(id, other.id)
				&& Objects.equals(name, other.name)
				&& Objects.equals(owner, other.owner)
				&& Objects.equals(environmentReference, other.environmentReference)
				&& Objects.equals(status, other.status);
	}

	@Override
	public String toString() {
		return "ScenarioReference [id=" + id + ", name=" + name + ", owner=" + owner + ", environmentReference=" + environmentReference + ", status=" + status + "]";
	}
}
