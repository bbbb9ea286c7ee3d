/*
 * Input tag as the dashboard reads it: key, set value and default, private and read only after
 * construction, serialised through GWT RPC. It has the same three fields and equality rules as
 * StubInputTagDetails, but because equals checks the class the two types never compare equal to
 * each other.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Objects;

/**
 * An input tag as the dashboard edits it.
 */
public class WireStubTag implements IsSerializable {

	private String key;
	private String value;
	private String defaultValue;

	WireStubTag() {
		// for serialisation
	}

	public WireStubTag(final String key, final String value, final String defaultValue) {
		this.key = key;
		this.value = value;
		this.defaultValue = defaultValue;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public int hashCode() {
		// All three strings count, so the same key with a different value is a different tag.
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
		final WireStubTag other = (WireStubTag) obj;
		return Objects.equals(key, other.key)
				&& Objects.equals(value, other.value)
				&& Objects.equals(defaultValue, other.defaultValue);
	}

	@Override
	public String toString() {
		return "WireStubTag [key=" + key + ", value=" + value + ", defaultValue=" + defaultValue + "]";
	}
}
