/*
 * Lists the stub instances on one engine and can check whether any of them belongs to a given stub
 * definition; GWT RPC carries it, and equality covers the engine id and the instance list.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.List;
import java.util.Objects;

/**
 * The stub instances running on one engine.
 */
public class EngineStubDetails implements IsSerializable {

	public EngineId engineId;
	public List<StubInstanceReference> stubInstances;

	EngineStubDetails() {
		// for serialisation
	}

	public EngineStubDetails(final EngineId engineId, final List<StubInstanceReference> stubInstances) {
		this.engineId = engineId;
		this.stubInstances = stubInstances;
	}

	/**
	 * True when one of the instances on this engine is of the given stub definition.
	 */
	public boolean containsInstanceForStub(final StubDefinitionId stubDefinition) {
		// Linear scan that stops at the first match; a null instance list throws
		// NullPointerException, and an empty list returns false.
		for (StubInstanceReference instance : stubInstances) {
			// Matches on both the definition id, compared with the uuid, and the project id, so
			// the same id under another project does not count.
			if (Objects.equals(instance.stubDefinition.id, stubDefinition.uuid)
					&& Objects.equals(instance.stubDefinition.projectId, stubDefinition.projectId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(engineId, stubInstances);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final EngineStubDetails other = (EngineStubDetails) obj;
		return Objects.equals(engineId, other.engineId)
				&& Objects.equals(stubInstances, other.stubInstances);
	}

	@Override
	public String toString() {
		return "EngineStubDetails [engineId=" + engineId + ", stubInstances=" + stubInstances + "]";
	}
}
