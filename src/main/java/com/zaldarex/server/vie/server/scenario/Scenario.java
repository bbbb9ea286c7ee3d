/*
 * Holds an immutable scenario assembled through the nested Builder, which collects fields,
 * activities and stub names and then hands itself to the private constructor. The constructor
 * checks the required fields and fills in defaults. It also reduces the builder's activities into
 * two views: the latest activity of each type, and a date-ordered list of the dated ones.
 * findOwner reads the creation entry of the first view.
 */
package com.zaldarex.server.vie.server.scenario;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;
import com.zaldarex.server.vie.server.Activity;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Contains the details of a Scenario that can run in a particular environment of a domain.
 * 
 */
public class Scenario {
	
	/**
	 * Returns the by value of the SCENARIO_CREATED entry in lastActivityByType, or null when the
	 * scenario has no creation activity.
	 */
	public static final Function<Scenario, String> findOwner = new Function<Scenario, String>() {
		@Override
		public String apply(final Scenario scenario) {
			Activity creation = scenario.lastActivityByType.get(Activity.Type.SCENARIO_CREATED);
			if (creation != null) {
				return creation.by;
			}
			return null;
		}
	};
	
	private Scenario(final Builder builder) {
		this.id = builder.id;
		this.revision = builder.revision;
		this.state = builder.state;
		// Checked before the assignment because domainId is a primitive long, so unboxing a null
		// builder value would throw a NullPointerException instead of giving this message.
		Preconditions.checkArgument(builder.domainId != null, "Domain id must be provided");
		this.domainId = builder.domainId;
		this.environmentName = builder.environmentName;
		// A null option becomes NONE, so startStubsOption is never null.
		this.startStubsOption = Optional.fromNullable(builder.startStubsOption).or(StartStubsOption.NONE);
		this.name = builder.name;
		// Null and empty descriptions both end up absent.
		this.description = Optional.fromNullable(Strings.emptyToNull(builder.description));
		this.stubs = ImmutableSet.copyOf(builder.stubs);
		
		Preconditions.checkArgument(this.state != null, "Scenario state missing");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(this.environmentName), "Environment name must be provided");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(this.name), "Name must be provided");
		
		final Map<Activity.Type, Activity> lastActivityByType = new HashMap<>();
		final ImmutableSortedSet.Builder<Activity> recentActivity =
			ImmutableSortedSet.orderedBy(Activity.BY_DATE);
		// Activities with a null at are left out of recentActivity but still count for
		// lastActivityByType. Being an ImmutableSortedSet, recentActivity keeps only one of any
		// activities that BY_DATE ranks as equal.
		for (final Activity activity : builder.activity) {
			if (activity.at != null) {
				recentActivity.add(activity);
			}
			// nullsFirst lets the first activity of a type win against the null that get returns
			// for an unseen type. After that, the greater of the stored and current activity under
			// BY_DATE is kept, whatever order the builder's HashSet yields.
			lastActivityByType.put(activity.type, Activity.BY_DATE.nullsFirst()
				.max(activity, lastActivityByType.get(activity.type)));
		}
		this.lastActivityByType = ImmutableMap.copyOf(lastActivityByType);
		this.recentActivity = recentActivity.build().asList();
		
	}
	
	public static enum StartStubsOption {
		NONE,
		OVERLAP,
		ALL;
	}
	
	public final String id;
	public final String revision;
	public final ScenarioState state;
	public final long domainId;
	/** The name of the environment to which the scenario belongs */
	public final String environmentName;
	public final String name;
	/** Stub names used by the scenario */
	public final Set<String> stubs;
	public final Optional<String> description;
	public final StartStubsOption startStubsOption;
	
	public final Map<Activity.Type, Activity> lastActivityByType;
	public final List<Activity> recentActivity;
	
	@Override
	public String toString() {
		// The choice pattern picks the wording: 0 gives 0 stubs, 1 gives 1 stub and 3 gives 3
		// stubs. The doubled quotes print the name in single quotes, e.g. Scenario[s1 <state>
		// 'Demo'](1 stub).
		return MessageFormat.format("Scenario[{0} {1} ''{3}'']({2,choice,0#0 stubs|1#1 stub|1<{2} stubs})", id, state, stubs.size(), name); //$NON-NLS-1$
	}
	
	public static Builder builder(final String id) {
		return new Builder(id);
	}
	
	public static class Builder {
		public final String id;
		
		private String revision;
		private ScenarioState state;
		private Long domainId;
		private String environmentName;
		private String name;
		private String description;
		private StartStubsOption startStubsOption;
		private final Set<Activity> activity = new HashSet<>();
		private final Set<String> stubs = new HashSet<>();
		
		protected Builder(final String id) {
			this.id = id;
			// A null or empty id is rejected as soon as the builder is created, while the other
			// required fields are only checked by build.
			Preconditions.checkArgument(!Strings.isNullOrEmpty(id) , "Scenario id must be provided"); //$NON-NLS-1$
		}
		
		public Builder revision(final String revision) {
			this.revision = revision;
			return this;
		}
		
		public Builder state(final ScenarioState state) {
			this.state = state;
			return this;
		}
		
		public Builder domainId(final Long domainId) {
			this.domainId = domainId;
			return this;
		}
		
		public Builder environmentName(final String environmentName) {
			this.environmentName = environmentName;
			return this;
		}
		
		public Builder name(final String name) {
			this.name = name;
			return this;
		}
		
		public Builder description(final String description) {
			this.description = description;
			return this;
		}
		
		public Builder startStubsOption(final StartStubsOption startStubsOption) {
			this.startStubsOption = startStubsOption;
			return this;
		}
		
		/**
		 * Returns the live set rather than a copy, so callers can edit activities before build.
		 */
		public Set<Activity> activity() {
			return this.activity;
		}
		
		public Builder activity(final Activity ... activity) {
			this.activity.addAll(Arrays.asList(activity));
			return this;
		}
		
		public Builder activity(final Collection<? extends Activity> activity) {
			this.activity.addAll(activity);
			return this;
		}
		
		public Set<String> stubs() {
			return this.stubs;
		}
		
		public Builder stubs(final String ... stubs) {
			this.stubs.addAll(Arrays.asList(stubs));
			return this;
		}
		
		public Builder stubs(final Collection<? extends String> stubs) {
			this.stubs.addAll(stubs);
			return this;
		}
		
		/**
		 * Can be called more than once; each call validates again and builds its own copies of the
		 * current sets.
		 */
		public Scenario build() {
			return new Scenario(this);
		}
	}
}
