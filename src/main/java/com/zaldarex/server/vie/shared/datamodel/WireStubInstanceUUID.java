/*
 * Wraps a stub-instance identifier string in a GWT-serializable value whose equality and hash
 * depend only on that string, so two wrappers of the same string act as the same key in maps and
 * sets.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public class WireStubInstanceUUID implements IsSerializable {
	private String stubInstanceUUID;

	/**
	 * The package-private no-arg constructor leaves the field null. GWT RPC uses it when
	 * deserializing.
	 */
	WireStubInstanceUUID() {
	}

	public WireStubInstanceUUID(String stubInstanceUUID) {
		this.stubInstanceUUID = stubInstanceUUID;
	}

	public String getStubInstanceUUID() {
		return stubInstanceUUID;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Gives 31 * 1 + the string's hash, so a null identifier hashes to 31.
		result = prime
				* result
				+ ((stubInstanceUUID == null) ? 0 : stubInstanceUUID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same class, so a subclass instance never compares equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		WireStubInstanceUUID other = (WireStubInstanceUUID) obj;
		// Two wrappers holding null count as equal, which matches their shared hash of 31.
		if (stubInstanceUUID == null) {
			if (other.stubInstanceUUID != null) {
				return false;
			}
		} else if (!stubInstanceUUID.equals(other.stubInstanceUUID)) {
			return false;
		}
		return true;
	}	

}
