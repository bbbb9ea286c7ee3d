/*
 * Node in a tree of execution records, such as a test cycle, suite, scenario, test or stub.
 * Children are attached through addToChildren, which also sets the back-link to the parent. Leaf
 * nodes report their own iteration counts, failures and times. A node with children ignores its
 * own values and derives totals recursively from its children: counts are summed, start time is
 * the minimum and end time is the maximum. Equality is keyed on the entity id and the execution
 * id.
 */
package com.zaldarex.server.results.server.datamodel;

import java.util.ArrayList;
import java.util.List;

public class ExecutionRecord {

    public enum Type {
        SCENARIO,
        TEST_SUITE,
        TEST,
        STUB,
        TEST_CYCLE
    }

    public final Type type;
    /**
     * Set only by addToChildren on the parent; it stays null for a root.
     */
    private ExecutionRecord parent;
    private final String name;
    private final String executableEntityId;
    private final long executionId;
    /**
     * Stored values default to -1, or an empty status, and are read only while the node has no
     * children.
     */
    private int totalIterations = -1;
    private String status = "";
    private int failedCount = -1;
    private long startTime = -1;
    private long endTime = -1;
    private final List<ExecutionRecord> children = new ArrayList<ExecutionRecord>();

    public ExecutionRecord(final Type type,
                           final String name,
                           final String executableEntityId,
                           final long executionId,
                           final int totalIterations,
                           final int failedCount,
                           final long startTime,
                           final long endTime,
                           final String status) {
        this.type = type;
        this.name = name;
        this.executableEntityId = executableEntityId;
        this.executionId = executionId;
        this.totalIterations = totalIterations;
        this.status = status;
        this.failedCount = failedCount;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public boolean isRoot() {
        return this.parent == null;
    }

    public boolean hasChildren() {
        return this.children.isEmpty() == false;
    }

    public ExecutionRecord getParent() {
        return this.parent;
    }

    public List<ExecutionRecord> getChildren() {
        // Returns a copy, so callers cannot change the tree through it; addToChildren is the only
        // way to add a child.
        return new ArrayList<ExecutionRecord>(this.children);
    }

    public void addToChildren(final ExecutionRecord childExecutionRecord) {
        this.children.add(childExecutionRecord);
        // Sets the parent link so that isRoot and getParent reflect the tree shape.
        childExecutionRecord.parent = this;
    }

    public Type getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public String getExecutableEntityId() {
        return this.executableEntityId;
    }

    public long getExecutionId() {
        return this.executionId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the entity id, which may be null, with the execution id, matching the two
        // fields that equals compares.
        result = prime * result + ((getExecutableEntityId() == null) ? 0 : getExecutableEntityId().hashCode());
        result = prime * result + (int) (this.executionId ^ (this.executionId >>> 32));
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
        final ExecutionRecord other = (ExecutionRecord) obj;
        if (getExecutableEntityId() == null) {
            if (other.getExecutableEntityId() != null) {
                return false;
            }
        } else if (!getExecutableEntityId().equals(other.getExecutableEntityId())) {
            return false;
        }
        if (this.executionId != other.executionId) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ExecutionRecord [type=" + this.type + ", name=" + this.name + ", executableEntityId="
                + getExecutableEntityId() +
                ", executionId=" + this.executionId + "]";
    }

    /**
     * Sums recursively down to the leaves. For example, a suite whose tests report 3 and 2
     * iterations returns 5. A leaf still at the default -1 subtracts 1 from the sum.
     */
    public int getTotalIterations() {
        if (hasChildren()) {
            // iterate over children and do sum
            int childTotalIterations = 0;
            for (final ExecutionRecord childExecutionRecord : getChildren()) {
                childTotalIterations += childExecutionRecord.getTotalIterations();
            }
            return childTotalIterations;
        }
        // children not present: do not combine
        return this.totalIterations;
    }

    public String getStatus() {
        return this.status;
    }

    /**
     * Derived from the two aggregated getters, so with 5 total and 1 failed it returns 4. On a
     * leaf with both values left at -1, it returns 0.
     */
    public int getPassedCount() {
        return getTotalIterations() - getFailedCount();
    }

    /**
     * Aggregates the same way as getTotalIterations: leaves report their own value and parents sum
     * their children.
     */
    public int getFailedCount() {
        if (hasChildren()) {
            // iterate over children and do sum
            int childFailedCount = 0;
            for (final ExecutionRecord childExecutionRecord : getChildren()) {
                childFailedCount += childExecutionRecord.getFailedCount();
            }
            return childFailedCount;
        }
        // children not present: do not combine
        return this.failedCount;
    }

    /**
     * Returns the earliest child start time, found recursively. For example, children starting at
     * 100 and 40 give 40. Because the list is non-empty here, the Long.MAX_VALUE seed is always
     * replaced unless a child itself returns it.
     */
    public long getStartTime() {
        if (hasChildren()) {
            // iterate over children and do min
            long earliestChildStartTime = Long.MAX_VALUE;
            for (final ExecutionRecord childExecutionRecord : getChildren()) {
                if (earliestChildStartTime > childExecutionRecord.getStartTime()) {
                    earliestChildStartTime = childExecutionRecord.getStartTime();
                }
            }
            return earliestChildStartTime;
        }
        // children not present: do not combine
        return this.startTime;
    }

    /**
     * Returns the latest child end time, found recursively. For example, children ending at 150
     * and 90 give 150. A leaf left at -1 cannot lower the result.
     */
    public long getEndTime() {
        if (hasChildren()) {
            // iterate over children and do max
            long latestChildEndTime = Long.MIN_VALUE;
            for (final ExecutionRecord childExecutionRecord : getChildren()) {
                if (latestChildEndTime < childExecutionRecord.getEndTime()) {
                    latestChildEndTime = childExecutionRecord.getEndTime();
                }
            }
            return latestChildEndTime;
        }
        // children not present: do not combine
        return this.endTime;
    }

    /**
     * While the node has children, the setters for iterations, failures and times change stored
     * values that the getters do not read.
     */
    public void setTotalIterations(final int totalIterations) {
        this.totalIterations = totalIterations;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public void setFailedCount(final int failedCount) {
        this.failedCount = failedCount;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(final long endTime) {
        this.endTime = endTime;
    }

}
