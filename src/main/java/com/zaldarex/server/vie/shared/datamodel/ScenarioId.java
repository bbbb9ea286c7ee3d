/*
 * Value object naming a saved scenario by the pair of an environment identifier and a numeric id,
 * passed through GWT RPC, which needs the package-private no-argument constructor.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import java.util.Objects;

/**
 * Identifies a saved scenario within its environment.
 */
public class ScenarioId implements IsSerializable {

	public EnvironmentId environmentId;
	public Long id;

	ScenarioId() {
		// for serialisation
	}

	public ScenarioId(final EnvironmentId environmentId, final Long id) {
		this.environmentId = environmentId;
		this.id = id;
	}

	@Override
	public int hashCode() {
		return Objects.hash(environmentId, id);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final ScenarioId other = (ScenarioId) obj;
		// The Long id is compared with Objects.equals, not ==, so two ids built from separate Long
		// objects holding 1000 are equal even though they are not the same object.
		return Objects.equals(environmentId, other.environmentId)
				&& Objects.equals(id, other.id);
	}

	@Override
	public String toString() {
		return "ScenarioId [environmentId=" + environmentId + ", id=" + id + "]";
	}
}
