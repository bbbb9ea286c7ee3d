/*
 * Immutable record of one test execution, with its ids, names, timing, status and label. Equality
 * and hashing use only the execution id, so two instances with the same id count as the same
 * execution even if their other fields differ.
 */
package com.zaldarex.server.results.server.datamodel;

public class Execution {

	private final long id;
	private final long testCycleId;
	private final long rootId;
	private final String testCycle;
	private final String rootSuite;
	private final String parentScenario;
	private final String environment;
	private final long startTime;
	private final long endTime;
	public final ExecutionStatus status;
	private final String label;

	public Execution(final long id, final long testCycleId, final long rootId,
			final String testCycle, final String rootSuite,
			final String parentScenario, final String environment,
			final long startTime, final long endTime,
			final ExecutionStatus status, final String label) {
		this.id = id;
		this.testCycleId = testCycleId;
		this.rootId = rootId;
		this.testCycle = testCycle;
		this.rootSuite = rootSuite;
		this.parentScenario = parentScenario;
		this.environment = environment;
		this.startTime = startTime;
		this.endTime = endTime;
		this.status = status;
		this.label = label;
	}

	public long getId() {
		return this.id;
	}

	public long getTestCycleId() {
		return this.testCycleId;
	}

	public long getRootId() {
		return this.rootId;
	}

	public String getTestCycle() {
		return this.testCycle;
	}

	public String getRootSuite() {
		return this.rootSuite;
	}

	public String getParentScenario() {
		return this.parentScenario;
	}

	public String getEnvironment() {
		return this.environment;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public ExecutionStatus getStatus() {
		return this.status;
	}

	public String getLabel() {
		return this.label;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XOR-ing its high and low halves. For example, id 5
		// gives 31 * 1 + 5 = 36.
		result = prime * result + (int) (this.id ^ (this.id >>> 32));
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
		// Uses an exact class check rather than instanceof, so a subclass instance never equals an
		// Execution.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Execution other = (Execution) obj;
		if (this.id != other.id) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Lists every field, unlike equals, which is why two equal executions can print
		// differently.
		return "Execution [id=" + this.id + ", testCycleId=" + this.testCycleId
				+ ", rootId=" + this.rootId + ", testCycle=" + this.testCycle
				+ ", rootSuite=" + this.rootSuite + ", parentScenario="
				+ this.parentScenario + ", environment=" + this.environment
				+ ", startTime=" + this.startTime + ", endTime=" + this.endTime
				+ ", status=" + this.status + ", label=" + this.label + "]";
	}

}
