/*
 * A node of the dashboard tree holding a component's operations and databases and whether it has
 * stub definitions. Identity is the name alone, so the lists and the flag can change without
 * moving it in a hash set.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.List;
import java.util.Objects;

/**
 * A component of the dashboard tree; equal by name.
 */
public class WireComponent implements IsSerializable {

	private String name;
	private List<WireOperation> operations;
	private List<WireDatabase> databases;
	private boolean hasStubDefinitions;

	WireComponent() {
		// for serialisation
	}

	/**
	 * Leaves both lists null; callers must check before iterating getOperations or getDatabases.
	 */
	public WireComponent(final String name) {
		this.name = name;
	}

	public WireComponent(final String name, final List<WireOperation> operations, final List<WireDatabase> databases, final boolean hasStubDefinitions) {
		this.name = name;
		this.operations = operations;
		this.databases = databases;
		this.hasStubDefinitions = hasStubDefinitions;
	}

	public String getName() {
		return name;
	}

	public List<WireOperation> getOperations() {
		return operations;
	}

	public List<WireDatabase> getDatabases() {
		return databases;
	}

	public boolean isHasStubDefinitions() {
		return hasStubDefinitions;
	}

	public boolean hasStubDefinitions() {
		return hasStubDefinitions;
	}

	/**
	 * Setter named like the getter above; the flag is outside equals and hashCode.
	 */
	public void hasStubDefinitions(final boolean hasStubDefinitions) {
		this.hasStubDefinitions = hasStubDefinitions;
	}

	@Override
	public int hashCode() {
		// Only the name is hashed; operations and databases hash this component in turn, so
		// hashing the lists here would recurse without end.
		return Objects.hashCode(name);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof WireComponent && Objects.equals(name, ((WireComponent) obj).name);
	}
}
