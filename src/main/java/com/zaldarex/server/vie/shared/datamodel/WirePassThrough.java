/*
 * Describes how an event passes through a stub: the selected behaviour, a map holding a settings
 * object per behaviour, and a transport type string. setBehaviour leaves the map untouched, so
 * settings entered for another behaviour are still there when it is selected again. getProperties
 * links the two by looking up, and if absent creating, the entry for the selected behaviour.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * How an event passes through a stub, with the settings of each behaviour.
 */
public class WirePassThrough implements IsSerializable {

	private WirePassThroughBehaviour behaviour;
	private Map<WirePassThroughBehaviour, WirePassThroughBehaviourProperties> behaviourProperties;
	private String transportType;

	public WirePassThrough() {
		// for serialisation
	}

	public WirePassThrough(final WirePassThroughBehaviour behaviour, final Map<WirePassThroughBehaviour, WirePassThroughBehaviourProperties> behaviourProperties, final String transportType) {
		this.behaviour = behaviour;
		this.behaviourProperties = behaviourProperties;
		this.transportType = transportType;
	}

	public WirePassThroughBehaviour getBehaviour() {
		return behaviour;
	}

	public void setBehaviour(final WirePassThroughBehaviour behaviour) {
		this.behaviour = behaviour;
	}

	public Map<WirePassThroughBehaviour, WirePassThroughBehaviourProperties> getBehaviourProperties() {
		return behaviourProperties;
	}

	public void setBehaviourProperties(final Map<WirePassThroughBehaviour, WirePassThroughBehaviourProperties> behaviourProperties) {
		this.behaviourProperties = behaviourProperties;
	}

	public String getTransportType() {
		return transportType;
	}

	public void setTransportType(final String transportType) {
		this.transportType = transportType;
	}

	/**
	 * Same effect as setBehaviour.
	 */
	public void setType(final WirePassThroughBehaviour behaviour) {
		this.behaviour = behaviour;
	}

	/**
	 * The settings of the current behaviour; created empty when the behaviour has none yet.
	 */
	public WirePassThroughBehaviourProperties getProperties() {
		// Without a map nothing can be stored, so null is returned instead of a settings object.
		if (behaviourProperties == null) {
			return null;
		}
		WirePassThroughBehaviourProperties current = behaviourProperties.get(behaviour);
		if (current == null) {
			// The new entry is put into the map, so this getter changes equals and hashCode of the
			// pass-through; with behaviour B selected and no entry for B, the first call adds B
			// mapped to empty settings and later calls return that same object.
			current = new WirePassThroughBehaviourProperties(behaviour, new HashMap<String, String>());
			behaviourProperties.put(behaviour, current);
		}
		return current;
	}

	/**
	 * Replaces the same map as setBehaviourProperties.
	 */
	public void setProperties(final Map<WirePassThroughBehaviour, WirePassThroughBehaviourProperties> behaviourProperties) {
		this.behaviourProperties = behaviourProperties;
	}

	@Override
	public int hashCode() {
		return Objects.hash(behaviour, behaviourProperties, transportType);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final WirePassThrough other = (WirePassThrough) obj;
		return Objects.equals(behaviour, other.behaviour)
				&& Objects.equals(behaviourProperties, other.behaviourProperties)
				&& Objects.equals(transportType, other.transportType);
	}

	@Override
	public String toString() {
		return "WirePassThrough [behaviour=" + behaviour + ", behaviourProperties=" + behaviourProperties + ", transportType=" + transportType + "]";
	}
}
