/*
 * Key for one stub definition, made of environment, project id and definition uuid, passed through
 * GWT RPC. Two keys are equal only when all three parts are equal, and a null part matches only a
 * null in the same part.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import java.util.Objects;

/**
 * Identifies a stub definition by environment, project and definition uuid.
 */
public class StubDefinitionId implements IsSerializable {

	public EnvironmentId environmentId;
	public String projectId;
	public String uuid;

	StubDefinitionId() {
		// for serialisation
	}

	public StubDefinitionId(final EnvironmentId environmentId, final String projectId, final String uuid) {
		this.environmentId = environmentId;
		this.projectId = projectId;
		this.uuid = uuid;
	}

	@Override
	public int hashCode() {
		return Objects.hash(environmentId, projectId, uuid);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass is used rather than instanceof, so an instance of a subclass never equals an
		// instance of this class.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final StubDefinitionId other = (StubDefinitionId) obj;
		return Objects.equals(environmentId, other.environmentId)
				&& Objects.equals(projectId, other.projectId)
				&& Objects.equals(uuid, other.uuid);
	}

	@Override
	public String toString() {
		return "StubDefinitionId [environmentId=" + environmentId + ", projectId=" + projectId + ", uuid=" + uuid + "]";
	}
}
