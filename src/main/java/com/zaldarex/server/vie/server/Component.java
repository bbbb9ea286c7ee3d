/*
 * Immutable component description with an id, name, database-root flag, optional parent id and its
 * operations keyed by Operation id. It is assembled through the nested Builder, whose operation
 * set is turned into a new ImmutableMap at build time, so later changes to the builder do not
 * reach a built component.
 */
package com.zaldarex.server.vie.server;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Component { 
	public final String id; 
	public final String name; 
	public final boolean databaseRoot; 


	public final String parentId;

	
	public final Map<String, Operation> operations;

	protected Component(final Builder builder) { 
		this.id = builder.id;
		this.name = builder.name;

		final ImmutableMap.Builder<String, Operation> operationsMap = ImmutableMap.builder();

		// Keys come from each operation's id. Two distinct operations that share an id make the
		// map builder throw IllegalArgumentException, and the key order follows the HashSet's
		// iteration order.
		for (final Operation operation: builder.operations) {
			operationsMap.put(operation.id, operation);
		}
		this.operations = operationsMap.build();
		this.parentId = builder.parentId;
		this.databaseRoot = builder.databaseRoot; 
	} 
	
	@Override
	public String toString() {
		return String.format("Component[%s %s %s]", id, name, operations.keySet());
	} 

	

	public static Builder builder(final String id) { 
		return new Builder(id); 
	} 

	/**
	 * Uses a random UUID string as the id, so each call yields a different id.
	 */
	public static Builder builder() { 
		return new Builder(UUID.randomUUID().toString()); 
	} 

	public static class Builder { 
		public final String id; 
		private String name; 
		/**
		 * Stays false unless databaseRoot(true) is called.
		 */
		private boolean databaseRoot; 
		public String parentId;
		private final Set<Operation> operations = new HashSet<Operation>(); 

		protected Builder(final String id) { 
			this.id = id; 
		} 

		public Builder name(final String name) { 
			this.name = name; 
			return this; 
		} 

		public Builder databaseRoot(final boolean databaseRoot) { 
			this.databaseRoot = databaseRoot; 
			return this; 
		} 


		public Builder parentId(String parentId) {
			this.parentId = parentId;
			return this;
		} 
		
		/**
		 * Returns the live set, so callers can add or remove operations directly before build().
		 */
		public Set<Operation> operations() { 
			return operations; 
		} 

		public Builder operations(final Operation... operationIds) { 
			return operations(Arrays.asList(operationIds)); 
		} 

		public Builder operations(final Collection<? extends Operation> operationIds) { 
			this.operations.addAll(operationIds);
			return this; 
		} 

		public Component build() { 
			return new Component(this); 
		} 

	} 

}
