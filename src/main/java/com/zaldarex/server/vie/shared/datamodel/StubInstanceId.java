/*
 * Wraps the uuid string naming one stub instance so it can be passed through GWT RPC and used as a
 * map or set key.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Objects;

/**
 * Identifies one stub instance by its uuid.
 */
public class StubInstanceId implements IsSerializable {

	public String uuid;

	StubInstanceId() {
		// for serialisation
	}

	public StubInstanceId(final String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Returns the same field that is also public as uuid.
	 */
	public String getStubInstanceUUID() {
		return uuid;
	}

	@Override
	public int hashCode() {
		return Objects.hash(uuid);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final StubInstanceId other = (StubInstanceId) obj;
		return Objects.equals(uuid, other.uuid);
	}

	@Override
	public String toString() {
		return "StubInstanceId [uuid=" + uuid + "]";
	}
}
