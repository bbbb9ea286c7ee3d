/*
 * Builds a tree of execution records. Each record has a fixed id and type; its name, status, pass
 * and fail counts and timestamps are set through setters; and addChild grows an ordered child
 * list. The root returned in GetExecutionRecordsResult reaches the rest of the tree through
 * getChildren.
 */
package com.zaldarex.server.results.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class WireExecutionRecord implements IsSerializable {

    public enum WireExecutionRecordType implements IsSerializable {
        SUITE, SCENARIO, TEST, STUB, TEST_CYCLE
    }

    public enum ExecutionRecordStatus implements IsSerializable {
        PASSED, FAILED
    }

    private long id;

    private WireExecutionRecordType type;

    /**
     * Only the two-argument constructor creates this list. addChild and hasChildren dereference
     * it, so they rely on it being non-null.
     */
    private List<WireExecutionRecord> children;

    private ExecutionRecordStatus status;

    /**
     * Counts and status come from independent setters and are not derived from each other or from
     * the children, so callers must keep them consistent.
     */
    private int passedCount;
    private int failedCount;

    private long startTimestamp;
    private long endTimestamp;

    private String name;

    // for serialization
    @SuppressWarnings("unused")
    WireExecutionRecord() {
    }

    public WireExecutionRecord(long id, WireExecutionRecordType type) {
        super();
        this.id = id;
        this.type = type;
        this.children = new ArrayList<WireExecutionRecord>();
    }

    public long getId() {
        return id;
    }

    public WireExecutionRecordType getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setStatus(ExecutionRecordStatus status) {
        this.status = status;
    }

    public ExecutionRecordStatus getStatus() {
        return status;
    }

    public void setPassedCount(int passedCount) {
        this.passedCount = passedCount;
    }

    public int getPassedCount() {
        return passedCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public void setStartTime(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getStartTime() {
        return startTimestamp;
    }

    public void setEndTime(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public long getEndTime() {
        return endTimestamp;
    }

    public void addChild(WireExecutionRecord child) {
        children.add(child);
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    /**
     * Returns the live list, so additions made through it behave like addChild.
     */
    public List<WireExecutionRecord> getChildren() {
        return children;
    }
}
