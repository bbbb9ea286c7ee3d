/*
 * Describes the difference between two snapshots of the same stub request as a bit mask over eight
 * compared fields, computed once in the constructor with null-safe equality. Callers test bits
 * with changed, and toSummaryString renders each changed field as its before and after values.
 * When the configuration differs, a StubConfigurationUpdate for it is also built.
 */
package com.zaldarex.server.vie.server.stub.request;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.zaldarex.server.vie.server.stub.store.StubConfigurationUpdate;

import java.util.ArrayList;
import java.util.List;

public class StubRequestUpdate {

	/**
	 * Separator placed between the before and after values in summaries.
	 */
	private static final char TO = '\u00bb';

	/**
	 * One bit per compared field, so bits can be OR-ed together: changed(STATE | ERROR) is true if
	 * either field differs.
	 */
	public static final int STATE = 1 << 0;
	public static final int INSTANCE = 1 << 1;
	public static final int INVOCATION_SAMPLE = 1 << 2;
	public static final int INVOCATION_COUNT_RESET = 1 << 3;
	public static final int CONFIGURATION = 1 << 4;
	public static final int ERROR = 1 << 5;
	public static final int REMAINING_RESTARTS = 1 << 6;
	public static final int INVOCATION_COUNT = 1 << 7;

	/**
	 * All eight bits, 1 through 128, set, giving 255.
	 */
	public static final int ALL = 0xFF;

	public final String stubRequestId;
	public final StubRequest before;
	public final StubRequest after;
	public final int changes;
	public final Optional<StubConfigurationUpdate> configurationChange;

	public StubRequestUpdate(StubRequest before, StubRequest after) {
		Preconditions.checkArgument(before != null, "Missing before");
		Preconditions.checkArgument(after != null, "Missing after");
		// Null snapshots or snapshots with different ids are rejected with
		// IllegalArgumentException.
		Preconditions.checkArgument(before.id.equals(after.id),
				"Not the same stub request");

		this.stubRequestId = before.id;
		this.before = before;
		this.after = after;
		
		int changes = 0;
		// Each comparison ORs in its bit only when the values differ, so a change in state and
		// error gives 1 | 32 = 33.
		changes |= !Objects.equal(before.state, after.state) ? STATE : 0;
		changes |= !Objects.equal(before.instanceId, after.instanceId) ? INSTANCE : 0;
		changes |= !Objects.equal(before.invocationCountAtReset, after.invocationCountAtReset) ? INVOCATION_COUNT_RESET : 0;
		changes |= !Objects.equal(before.invocationCountTotal, after.invocationCountTotal) ? INVOCATION_COUNT : 0;
		changes |= !Objects.equal(before.invocationSamples, after.invocationSamples) ? INVOCATION_SAMPLE : 0;
		changes |= !Objects.equal(before.configuration, after.configuration) ? CONFIGURATION : 0;
		changes |= !Objects.equal(before.error, after.error) ? ERROR : 0;
		changes |= !Objects.equal(before.remainingRestarts, after.remainingRestarts) ? REMAINING_RESTARTS : 0;
		this.changes = changes;

		if ((this.changes & CONFIGURATION) != 0) {
			this.configurationChange = Optional.of(new StubConfigurationUpdate(before.configuration, after.configuration));
		} else {
			this.configurationChange = Optional.absent();
		}
	}

	public boolean changed(int change) {
		// Rejects values above ALL, and returns true if any of the given bits is set in changes.
		Preconditions.checkArgument(change <= ALL, "Invalid change specified");
		return (changes & change) != 0;
	}

	public String toSummaryString() {
		StringBuilder buffer = new StringBuilder();

		// Visits the set bits from lowest to highest, so the parts appear in bit order rather than
		// switch order: changes 33 prints state, then error.
		int it = changes;
		while (it != 0) {
			// it equals changes only before the first bit has been cleared, so every part except
			// the first is preceded by a comma.
			if (it != changes) {
				buffer.append(",");
			}

			// lowest set bit of the remaining changes
			switch (it & (-it)) {
			case STATE:
				buffer.append("state").append("[").append(before.state).append(TO).append(after.state).append("]");
				break;
			case INSTANCE:
				// The agent is printed only when it differs and only within an instance change,
				// and it ends with its own comma before the instance part.
				if (!Objects.equal(before.agentId, after.agentId)) {
					buffer.append("agent").append("[").append(before.agentId).append(TO).append(after.agentId).append("],");
				}
				buffer.append("instance").append("[").append(before.instanceId).append(TO).append(after.instanceId).append("]");
				break;
			case INVOCATION_SAMPLE:
				List<Integer> countsBefore = new ArrayList<Integer>();
				for (InvocationSample sample : before.invocationSamples) {
					countsBefore.add(sample.count);
				}
				List<Integer> countsAfter = new ArrayList<Integer>();
				for (InvocationSample sample : after.invocationSamples) {
					countsAfter.add(sample.count);
				}
				buffer.append("invocations").append("[").append(Joiner.on(',').join(countsBefore)).append(TO).append(Joiner.on(',').join(countsAfter)).append("]");
				break;
			case INVOCATION_COUNT:
				buffer.append("invocationCount").append("[").append(before.invocationCountTotal).append(TO).append(after.invocationCountTotal).append("]");
				break;
			case INVOCATION_COUNT_RESET:
				buffer.append("invocationCount@Reset").append("[").append(before.invocationCountAtReset).append(TO).append(after.invocationCountAtReset).append("]");
				break;
			case CONFIGURATION:
				// configurationChange is present here because the constructor builds it whenever
				// the CONFIGURATION bit is set.
				buffer.append(configurationChange.get());
				break;
			case ERROR:
				buffer.append("error").append("[").append(before.error.orNull()).append(TO).append(after.error.orNull()).append("]");
				break;
			case REMAINING_RESTARTS:
				buffer.append("restart#").append("[").append(before.remainingRestarts).append(TO).append(after.remainingRestarts).append("]");
				break;
			}

			// Clears the lowest set bit: 33 & 32 leaves 32, then 32 & 31 leaves 0 and the loop
			// ends.
			it &= it - 1;
		}

		return buffer.toString();
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();

		// Wraps the summary in the request id, for example StubRequestUpdate[id](state[...]).
		buffer.append("StubRequestUpdate[").append(before.id).append("](");
		buffer.append(toSummaryString());
		buffer.append(")");

		return buffer.toString();
	}

}
