/*
 * Pairs a stub definition reference with a stub instance id into one GWT RPC value that compares
 * and hashes by both parts, with a null part equal only to null.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public class StubInstanceReference implements IsSerializable {

	/**
	 * Both fields are public and writable, and the hash depends on them, so changing either after
	 * the object is placed in a hash-based set or map leaves it under the old hash where lookups
	 * miss it.
	 */
	public StubDefinitionReference stubDefinition;
	public StubInstanceId stubInstanceId;

	StubInstanceReference() {
		// for serialisation
	}

	public StubInstanceReference(StubDefinitionReference stubDefinition,
			StubInstanceId stubInstanceId) {
		this.stubDefinition = stubDefinition;
		this.stubInstanceId = stubInstanceId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((stubDefinition == null) ? 0 : stubDefinition.hashCode());
		result = prime * result
				+ ((stubInstanceId == null) ? 0 : stubInstanceId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match means a subclass instance is never equal to a plain one, unlike the
		// instanceof test used by the details classes.
		if (getClass() != obj.getClass())
			return false;
		StubInstanceReference other = (StubInstanceReference) obj;
		if (stubDefinition == null) {
			if (other.stubDefinition != null)
				return false;
		} else if (!stubDefinition.equals(other.stubDefinition))
			return false;
		if (stubInstanceId == null) {
			if (other.stubInstanceId != null)
				return false;
		} else if (!stubInstanceId.equals(other.stubInstanceId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "StubInstanceReference [stubDefinition=" + stubDefinition
				+ ", stubInstanceId=" + stubInstanceId + "]";
	}
}
