/*
 * A database node of the dashboard tree, tied to its owning component and carrying a
 * stub-definition flag. Equality and hashing use component and name, so the same database name
 * under two components gives two distinct nodes.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Objects;

/**
 * An database of the dashboard tree; equal by component and name.
 */
public class WireDatabase implements IsSerializable {

	private WireComponent component;
	private String name;
	private boolean hasStubDefinitions;

	WireDatabase() {
		// for serialisation
	}

	public WireDatabase(final WireComponent component, final String name, final boolean hasStubDefinitions) {
		this.component = component;
		this.name = name;
		this.hasStubDefinitions = hasStubDefinitions;
	}

	/**
	 * Leaves component null; such a database equals only other component-less ones with the same
	 * name.
	 */
	public WireDatabase(final String name, final boolean hasStubDefinitions) {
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

	public boolean hasStubDefinitions() {
		return hasStubDefinitions;
	}

	/**
	 * The flag is left out of equals and hashCode, so setting it keeps the node's place in a hash
	 * set.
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
		return obj instanceof WireDatabase && Objects.equals(component, ((WireDatabase) obj).component) && Objects.equals(name, ((WireDatabase) obj).name);
	}
}
