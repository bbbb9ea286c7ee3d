package com.zaldarex.server.vie.server.scenario.store;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.zaldarex.server.vie.server.scenario.Scenario;

import org.apache.commons.lang.StringUtils;

/**
 * Describes a change in property values of a scenario.
 * <p>
 * Holds the before and after snapshots together with a bit set of the
 * properties that differ between them.
 *
 */
public class ScenarioUpdate {

	public static final int STATE = 1 << 0;
	public static final int NAME = 1 << 1;
	public static final int DESCRIPTION = 1 << 2;
	public static final int STUBS = 1 << 3;
	public static final int STUB_OPTION = 1 << 4;
	public static final int ACTIVITY = 1 << 5;
	/**
	 * ALL is 0b111111 (63), the union of the six single-property bits.
	 */
	public static final int ALL = STATE | NAME | DESCRIPTION | STUBS | STUB_OPTION | ACTIVITY;

	public final String scenarioId;
	public final Scenario before;
	public final Scenario after;
	public final int changes;

	/**
	 * Constructs the update from two snapshots
	 *
	 * @param before the before state
	 * @param after the after state
	 */
	public ScenarioUpdate(final Scenario before, final Scenario after) {

		Preconditions.checkArgument(before != null, "Missing before");
		Preconditions.checkArgument(after != null, "Missing after");
		// The ids must match, and before.id must be non-null or equals throws. The property
		// comparisons below use the null-safe Objects.equal.
		Preconditions.checkArgument(before.id.equals(after.id), "Not the same scenario");

		this.scenarioId = before.id;
		this.before = before;
		this.after = after;

		int changes = 0;
		changes |= Objects.equal(before.state, after.state) ? 0 :
			STATE;
		changes |= Objects.equal(before.name, after.name) ? 0 :
			NAME;
		changes |= Objects.equal(before.description, after.description) ? 0 :
			DESCRIPTION;
		changes |= Objects.equal(before.stubs, after.stubs) ? 0 :
			STUBS;
		changes |= Objects.equal(before.startStubsOption, after.startStubsOption) ? 0 :
			STUB_OPTION;
		changes |= Objects.equal(before.recentActivity, after.recentActivity) ? 0 :
			ACTIVITY;
		this.changes = changes;
	}

	/**
	 * Tests if the given property has changed.
	 *
	 * @param changes bits named in this class that represent single values
	 * @return {@code true} if the property has changed, {@code false} otherwise
	 * @throws IllegalArgumentException if a disallowed value is given
	 */
	public boolean changed(final int changes) {
		// Any value up to ALL is accepted, so several bits can be tested at once; the result is
		// true if any one of them changed. E.g. changed(NAME | STUBS) tests changes & 0b1010.
		Preconditions.checkArgument(changes <= ALL, "Invalid change specified");
		return (this.changes & changes) != 0;
	}

	/**
	 * Placed between each before value and its after value.
	 */
	private static final char TO = 0x21E2;

	/**
	 * Render concisely the differences in the scenario properties.
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("ScenarioUpdate[").append(before.id).append("](");
		// changes &= changes - 1 clears the lowest set bit and changes & -changes isolates it, so
		// each changed property is visited once, lowest bit first. E.g. NAME | DESCRIPTION (0b110)
		// yields NAME (0b10), then DESCRIPTION (0b100), then stops at 0.
		for (int changes = this.changes; changes != 0; changes &= (changes - 1)) {
			// Only the first pass sees the full mask, so a comma goes before every entry but the
			// first.
			if (changes != this.changes) {
				buffer.append(",");
			}
			// take rightmost bit
			switch(changes & -changes) {
			case STATE:
				buffer
					.append("state[")
					.append(before.state)
					.append(TO).append(after.state)
					.append("]");
				break;
			case NAME:
				buffer
					.append("name[")
					.append(before.name)
					.append(TO).append(after.name)
					.append("]");
				break;
			case DESCRIPTION:
				// Absent descriptions count as empty. Each side is cut to at most 20 characters,
				// starting near where the two first differ; a shared prefix of 12 characters gives
				// offset 12. Descriptions of 20 characters or fewer are kept whole.
				String commonPrefix = Strings.commonPrefix(before.description.or(""), after.description.or(""));
				buffer
					.append("description[")
					.append(StringUtils.abbreviate(before.description.or(""), commonPrefix.length(), 20))
						.append(TO).append(StringUtils.abbreviate(after.description.or(""), commonPrefix.length(), 20))
					.append("]");
				break;
			case STUBS:
				buffer
					.append("stubs[")
					.append(before.stubs)
					.append(TO).append(after.stubs)
					.append("]");
				break;
			case STUB_OPTION:
				buffer
					.append("stubStartOption[")
					.append(before.startStubsOption)
					.append(TO).append(after.startStubsOption)
					.append("]");
				break;
			case ACTIVITY:
				// Activity values are not rendered, only the fact that they changed.
				buffer
					.append("activity[changed]");
			}
		}
		return buffer.append(")").toString();
	}

}
