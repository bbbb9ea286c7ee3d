/*
 * Holds the key, description and default value of one behaviour parameter for GWT RPC transfer;
 * the fields are private and have no setters, so a built parameter is read only through its
 * getters.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Objects;

/**
 * A behaviour parameter as the dashboard edits it.
 */
public class WireBehaviourParameter implements IsSerializable {

	private String key;
	private String description;
	private String defaultValue;

	WireBehaviourParameter() {
		// for serialisation
	}

	public WireBehaviourParameter(final String key, final String description, final String defaultValue) {
		this.key = key;
		this.description = description;
		this.defaultValue = defaultValue;
	}

	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public int hashCode() {
		// All three strings are compared, so a changed description makes a parameter with the same
		// key unequal; code that matches parameters by key must compare getKey itself.
		return Objects.hash(key, description, defaultValue);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final WireBehaviourParameter other = (WireBehaviourParameter) obj;
		return Objects.equals(key, other.key)
				&& Objects.equals(description, other.description)
				&& Objects.equals(defaultValue, other.defaultValue);
	}

	@Override
	public String toString() {
		return "WireBehaviourParameter [key=" + key + ", description=" + description + ", defaultValue=" + defaultValue + "]";
	}
}
