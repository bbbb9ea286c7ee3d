package com.zaldarex.server.vie.server.scenario.store;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.scenario.Scenario;
import com.zaldarex.server.vie.server.scenario.ScenarioState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Describes the changes to be made to a scenario, including the stubs to be
 * added or removed.
 */
public class UpdateScenarioCommand {

	public final String scenarioId;
	public final ScenarioState state;
	public final Optional<String> name;
	public final Optional<String> description;
	public final Set<String> stubsToAdd;
	public final Set<String> stubsToRemove;
	public final Optional<Scenario.StartStubsOption> startStubsOption;
	public final List<Activity> activity;

	/**
	 * Copies the contents of the builder.
	 *
	 * @param builder the builder containing the definition being built.
	 */
	private UpdateScenarioCommand(final Builder builder) {
		this.scenarioId = builder.scenarioId;
		this.state = builder.state;
		// A null in the builder becomes absent, so "not set" and "set to null" look the same here.
		this.name = Optional.fromNullable(builder.name);
		this.description = Optional.fromNullable(builder.description);
		// The stub sets are copied into immutable sets, so later builder changes do not reach this
		// command. ImmutableSet.copyOf throws a NullPointerException if a null stub id was added
		// to the builder.
		this.stubsToAdd = ImmutableSet.copyOf(builder.stubsToAdd);
		this.stubsToRemove = ImmutableSet.copyOf(builder.stubsToRemove);
		this.startStubsOption = Optional.fromNullable(builder.startStubsOption);
		this.activity = new ArrayList<Activity>(builder.activity);

		// A missing id is an IllegalArgumentException, unlike a bad name, which is rejected as a
		// command.
		Preconditions.checkArgument(scenarioId != null, "Scenario id must be present");
		// Only an empty name is rejected, with SCENARIO_NAME_INVALID. An absent name passes, and a
		// name of spaces is not trimmed or rejected here.
		if (name.isPresent() && name.get().isEmpty()) {
			throw new CommandRejectedException(CommandRejectedException.Code.SCENARIO_NAME_INVALID, name);
		}
	}

	/**
	 * activity takes no part in hashCode or equals, so commands that differ only in activity
	 * entries are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + description.hashCode();
		result = prime * result + name.hashCode();
		result = prime * result + scenarioId.hashCode();
		result = prime * result + startStubsOption.hashCode();
		result = prime * result + (state == null ? 0 : state.hashCode());
		result = prime * result + stubsToAdd.hashCode();
		result = prime * result + stubsToRemove.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final UpdateScenarioCommand other = (UpdateScenarioCommand) obj;
		if (!description.equals(other.description)) {
			return false;
		}
		if (!name.equals(other.name)) {
			return false;
		}
		if (!scenarioId.equals(other.scenarioId)) {
			return false;
		}
		if (state != other.state) {
			return false;
		}
		if (!startStubsOption.equals(other.startStubsOption)) {
			return false;
		}
		if (!stubsToAdd.equals(other.stubsToAdd)) {
			return false;
		}
		if (!stubsToRemove.equals(other.stubsToRemove)) {
			return false;
		}
		return true;
	}

	/**
	 * Produces a string that contains all present values in this command.
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Absent and empty values are left out, as is activity. Each present value except the
		// remove list ends in a comma, so builder("s1").name("Orders").build() renders as
		// UpdateScenarioCommand[s1](name: Orders,).
		StringBuilder buffer = new StringBuilder();
		buffer.append("UpdateScenarioCommand[")
			.append(scenarioId)
			.append("](");
		if (state != null) {
			buffer.append("state: ")
				.append(state)
				.append(',');
		}
		if (name.isPresent()) {
			buffer.append("name: ")
				.append(name.get())
				.append(',');
		}
		if (description.isPresent()) {
			buffer.append("description: ")
				.append(description.get())
				.append(',');
		}
		if (startStubsOption.isPresent()) {
			buffer.append("startStubsOption: ")
				.append(startStubsOption.get())
				.append(',');
		}
		if (!stubsToAdd.isEmpty()) {
			buffer.append("add: ")
				.append(stubsToAdd)
				.append(',');
		}
		if (!stubsToRemove.isEmpty()) {
			buffer.append("remove: ")
				.append(stubsToRemove);
		}
		return buffer.append(")")
			.toString();
	}

	/**
	 * Creates an uninitialized builder.
	 *
	 * @return an empty builder
	 */
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Creates a builder for the given scenario.
	 *
	 * @param scenarioId the scenario id to update
	 * @return a builder with only the scenario id set
	 */
	public static Builder builder(final String scenarioId) {
		// build() still checks the id, so a null id passed here fails only at build time.
		Builder builder = new Builder();
		return builder.scenarioId(scenarioId);
	}

	/**
	 * Builds scenario update commands.
	 *
	 */
	public static class Builder {

		private String scenarioId;
		/**
		 * Setters overwrite earlier values. Passing null clears a value, so it is absent in the
		 * built command.
		 */
		private ScenarioState state;
		private String name;
		private String description;
		private Scenario.StartStubsOption startStubsOption;
		/**
		 * These collections accumulate: the stub and activity methods add to what is already there
		 * rather than replacing it.
		 */
		private final Set<String> stubsToAdd = new HashSet<String>();
		private final Set<String> stubsToRemove = new HashSet<String>();
		private final List<Activity> activity = new ArrayList<Activity>();

		private Builder() {
		}

		/**
		 * Sets the scenario id that this update will be applied to. This is
		 * always required.
		 *
		 * @param scenarioId the scenario id
		 * @return the modified builder
		 */
		public Builder scenarioId(final String scenarioId) {
			this.scenarioId = scenarioId;
			return this;
		}

		/**
		 * Sets the state to apply to the scenario.
		 *
		 * @param state the new state
		 * @return the modified builder
		 */
		public Builder state(final ScenarioState state) {
			this.state = state;
			return this;
		}

		/**
		 * Sets the name to apply to the scenario.
		 *
		 * @param name the new name
		 * @return the modified builder
		 */
		public Builder name(final String name) {
			this.name = name;
			return this;
		}

		/**
		 * Sets the description to apply to the scenario.
		 *
		 * @param description the new description
		 * @return the modified builder
		 */
		public Builder description(final String description) {
			this.description = description;
			return this;
		}

		/**
		 * Sets the stub options to apply to the scenario.
		 *
		 * @param startStubsOption the new stub option
		 * @return the modified builder
		 */
		public Builder startStubsOption(final Scenario.StartStubsOption startStubsOption) {
			this.startStubsOption = startStubsOption;
			return this;
		}

		/**
		 * @return the modifiable set of stubs to add to the scenario
		 */
		public Set<String> stubsToAdd() {
			// This is the builder's own set, not a copy, so additions or removals through it show
			// up in the next build().
			return stubsToAdd;
		}

		/**
		 * Adds stub ids to be added to the scenario.
		 *
		 * @param stubsToAdd the stub ids to add
		 * @return the modified builder
		 */
		public Builder stubsToAdd(final Collection<? extends String> stubsToAdd) {
			this.stubsToAdd.addAll(stubsToAdd);
			return this;
		}

		/**
		 * Adds stub ids to be added to the scenario.
		 *
		 * @param stubsToAdd the stub ids to add
		 * @return the modified builder
		 */
		public Builder stubsToAdd(final String... stubsToAdd) {
			return stubsToAdd(Arrays.asList(stubsToAdd));
		}

		/**
		 * @return the modifiable set of stubs to remove for the scenario
		 */
		public Set<String> stubsToRemove() {
			return stubsToRemove;
		}

		/**
		 * Adds stub ids to be removed from the scenario.
		 *
		 * @param stubsToRemove the stub ids to remove
		 * @return the modified builder
		 */
		public Builder stubsToRemove(final Collection<String> stubsToRemove) {
			this.stubsToRemove.addAll(stubsToRemove);
			return this;
		}

		/**
		 * Adds stub ids to be removed from the scenario.
		 *
		 * @param stubsToRemove the stub ids to remove
		 * @return the modified builder
		 */
		public Builder stubsToRemove(final String... stubsToRemove) {
			return stubsToRemove(Arrays.asList(stubsToRemove));
		}

		/**
		 * Adds activity entries to apply to the scenario.
		 *
		 * @param activity the activity entries to add
		 * @return the modified builder
		 */
		public Builder activity(final Activity... activity) {
			// Activity is a list, so repeated entries are kept in the order given.
			this.activity.addAll(Arrays.asList(activity));
			return this;
		}

		/**
		 * Adds activity entries to apply to the scenario.
		 *
		 * @param activity the activity entries to add
		 * @return the modified builder
		 */
		public Builder activity(final Collection<? extends Activity> activity) {
			this.activity.addAll(activity);
			return this;
		}

		/**
		 * Builds the command from the current contents of this builder.
		 *
		 * @return the assembled command
		 */
		public UpdateScenarioCommand build() {
			// The builder stays usable, and each build() takes fresh copies of the stub sets.
			return new UpdateScenarioCommand(this);
		}
	}

}
