/*
 * Holds one input tag of a stub as its key, the value set for it and its default, serialised
 * through GWT RPC and compared by all three strings.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Objects;

/**
 * An input tag of a stub: its name, the value set and the published default.
 */
public class StubInputTagDetails implements IsSerializable {

	public String key;
	public String value;
	public String defaultValue;

	StubInputTagDetails() {
		// for serialisation
	}

	public StubInputTagDetails(final String key, final String value, final String defaultValue) {
		this.key = key;
		this.value = value;
		this.defaultValue = defaultValue;
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, value, defaultValue);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final StubInputTagDetails other = (StubInputTagDetails) obj;
		// Value and default both count, so a tag whose value is unset (null) does not equal one
		// whose value was set to the default text.
		return Objects.equals(key, other.key)
				&& Objects.equals(value, other.value)
				&& Objects.equals(defaultValue, other.defaultValue);
	}

	@Override
	public String toString() {
		return "StubInputTagDetails [key=" + key + ", value=" + value + ", defaultValue=" + defaultValue + "]";
	}
}
