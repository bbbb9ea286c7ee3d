/*
 * An operation node of the dashboard tree, bound to its component and carrying a stub-definition
 * flag. Equality uses component and name, while ordering uses the name alone.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Objects;

/**
 * An operation of the dashboard tree; equal by component and name.
 */
public class WireOperation implements IsSerializable, Comparable<WireOperation> {

	private WireComponent component;
	private String name;
	private boolean hasStubDefinitions;

	WireOperation() {
		// for serialisation
	}

	public WireOperation(final WireComponent component, final String name, final boolean hasStubDefinitions) {
		this.component = component;
		this.name = name;
		this.hasStubDefinitions = hasStubDefinitions;
	}

	public WireComponent getComponent() {
		return component;
	}

	public String getName() {
		return name;
	}

	public boolean isHasStubDefinitions() {
		return hasStubDefinitions;
	}

	/**
	 * Operations sort by name.
	 */
	public int compareTo(final WireOperation other) {
		// String.valueOf turns a null name into the text null, so such an operation sorts as if
		// named null, for example after alpha and before zeta; operations of different components
		// with the same name compare as 0.
		return String.valueOf(name).compareTo(String.valueOf(other.name));
	}

	public boolean hasStubDefinitions() {
		return hasStubDefinitions;
	}

	/**
	 * The flag stays outside equals, hashCode and compareTo.
	 */
	public void hasStubDefinitions(final boolean hasStubDefinitions) {
		this.hasStubDefinitions = hasStubDefinitions;
	}

	@Override
	public int hashCode() {
		return Objects.hash(component, name);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof WireOperation && Objects.equals(component, ((WireOperation) obj).component) && Objects.equals(name, ((WireOperation) obj).name);
	}
}
