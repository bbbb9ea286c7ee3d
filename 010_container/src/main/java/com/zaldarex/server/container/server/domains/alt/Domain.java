/*
 * Immutable domain value built through a fluent Builder: the builder collects name, description,
 * database and environments, and build() passes the builder to the private constructor. The
 * constructor wraps the optional fields and indexes the environments by lower-cased name. Lookups
 * in environments must use comparableEnvironmentKey, so that names differing only in case match.
 */
package com.zaldarex.server.container.server.domains.alt;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Domain {
	public final Long id;
    public final String name;
	public final Optional<String> description;
	public final Optional<DatabaseDescriptor> database;
	public final Map<String, Environment> environments;

	/**
	 * Lower-cases with the English locale so keys do not depend on the platform's default locale;
	 * for example "Prod" becomes "prod". Null stays null.
	 */
	public static String comparableEnvironmentKey(String original) {
		return original != null ? original.toLowerCase(Locale.ENGLISH) : null;
	}

	private Domain(Builder builder) {
	    this.id = builder.id;
		this.name = builder.name;
		this.description = Optional.fromNullable(builder.description);
		this.database = Optional.fromNullable(builder.database);
		ImmutableMap.Builder<String, Environment> environments = ImmutableMap
				.builder();
		// Two environments whose names differ only in case, such as "QA" and "qa", yield the same
		// key and make build() throw, because Guava's ImmutableMap builder rejects duplicate keys.
		for (Environment environment : builder.environments) {
			environments.put(comparableEnvironmentKey(environment.name),
					environment);
		}
		this.environments = environments.build();

		// Validation runs after the fields are set, so a null or empty name throws
		// IllegalArgumentException out of build().
		Preconditions.checkArgument(this.id != null, "Missing id");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(this.name), "Missing name");
	}

	@Override
	public String toString() {
		return MessageFormat.format("Domain[{0} ''{1}'']", id, name);
	}

	public static Domain.Builder builder(long id) {
		return new Builder(id);
	}

	public static class Builder {
        public final long id;
		private String name;
		private String description;
		private DatabaseDescriptor database;
		/**
		 * A HashSet of Environment instances; Environment does not override equals, so only the
		 * very same instance is dropped as a duplicate.
		 */
		private final Set<Environment> environments = new HashSet<Environment>();

		protected Builder(long id) {
		    this.id = id;
		}

		public Builder name(String name) {
			this.name = name;
			return this;
		}

		public Builder description(String description) {
			this.description = description;
			return this;
		}

		public Builder database(DatabaseDescriptor database) {
			this.database = database;
			return this;
		}

		/**
		 * Returns the live set, so callers may add environments directly before build().
		 */
		public Set<Environment> environments() {
			return this.environments;
		}

		public Builder environments(Environment... environments) {
			this.environments.addAll(Arrays.asList(environments));
			return this;
		}

		public Builder environments(Iterable<? extends Environment> environments) {
			this.environments.addAll(ImmutableList.copyOf(environments));
			return this;
		}

		public Domain build() {
			return new Domain(this);
		}
	}
}
