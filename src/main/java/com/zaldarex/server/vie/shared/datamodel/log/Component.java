/*
 * Names the component whose log is requested, as a single string compared by value and serialised
 * through GWT RPC.
 */
package com.zaldarex.server.vie.shared.datamodel.log;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Objects;

/**
 * The component whose log is asked for.
 */
public class Component implements IsSerializable {

	private String name;

	Component() {
		// for serialisation
	}

	public Component(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Copy constructor; copies the name from other, and a null other throws NullPointerException.
	 */
	public Component(final Component other) {
		this.name = other.name;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final Component other = (Component) obj;
		return Objects.equals(name, other.name);
	}

	@Override
	public String toString() {
		return "Component [name=" + name + "]";
	}
}
