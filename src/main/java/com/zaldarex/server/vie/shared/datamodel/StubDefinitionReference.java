/*
 * Describes a stub definition for display: where it lives (environment, project, id) plus its name
 * and version. It is serialised through GWT RPC and compared by value over all five fields.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;
import java.util.Objects;

/**
 * A stub definition with the names shown for it.
 */
public class StubDefinitionReference implements IsSerializable {

	public EnvironmentReference environmentReference;
	public String projectId;
	public String id;
	public String name;
	public String version;

	StubDefinitionReference() {
		// for serialisation
	}

	/**
	 * Fields are stored as given; none is checked for null.
	 */
	public StubDefinitionReference(final EnvironmentReference environmentReference, final String projectId, final String id, final String name, final String version) {
		this.environmentReference = environmentReference;
		this.projectId = projectId;
		this.id = id;
		this.name = name;
		this.version = version;
	}

	@Override
	public int hashCode() {
		// Name and version are hashed with the location, so two references to the same definition
		// id but with different versions are not equal and usually hash differently.
		return Objects.hash(environmentReference, projectId, id, name, version);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final StubDefinitionReference other = (StubDefinitionReference) obj;
		return Objects.equals(environmentReference, other.environmentReference)
				&& Objects.equals(projectId, other.projectId)
				&& Objects.equals(id, other.id)
				&& Objects.equals(name, other.name)
				&& Objects.equals(version, other.version);
	}

	@Override
	public String toString() {
		return "StubDefinitionReference [environmentReference=" + environmentReference + ", projectId=" + projectId + ", id=" + id + ", name=" + name + ", version=" + version + "]";
	}
}
