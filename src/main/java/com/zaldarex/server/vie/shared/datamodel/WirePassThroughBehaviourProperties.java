/*
 * Holds the string settings of one pass-through behaviour, tagged with that behaviour, for GWT RPC
 * transfer. The map is the only mutable part and is read and written through getProperty and
 * setProperty.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Map;
import java.util.Objects;

/**
 * The settings of one pass-through behaviour.
 */
public class WirePassThroughBehaviourProperties implements IsSerializable {

	private WirePassThroughBehaviour behaviour;
	private Map<String, String> properties;

	WirePassThroughBehaviourProperties() {
		// for serialisation
	}

	/**
	 * The map is kept by reference, not copied, so setProperty writes into the caller's map as
	 * well.
	 */
	public WirePassThroughBehaviourProperties(final WirePassThroughBehaviour behaviour, final Map<String, String> properties) {
		this.behaviour = behaviour;
		this.properties = properties;
	}

	public WirePassThroughBehaviour getBehaviour() {
		return behaviour;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public String getProperty(final String name) {
		// Requires a non-null map, otherwise NullPointerException is thrown; an unknown name
		// yields null.
		return properties.get(name);
	}

	public void setProperty(final String name, final String value) {
		properties.put(name, value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(behaviour, properties);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final WirePassThroughBehaviourProperties other = (WirePassThroughBehaviourProperties) obj;
		return Objects.equals(behaviour, other.behaviour)
				&& Objects.equals(properties, other.properties);
	}

	@Override
	public String toString() {
		return "WirePassThroughBehaviourProperties [behaviour=" + behaviour + ", properties=" + properties + "]";
	}
}
