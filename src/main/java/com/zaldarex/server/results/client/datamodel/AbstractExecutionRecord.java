/*
 * Mutable base that implements ExecutionRecord's summary getters. The fields are filled through
 * the setters after construction, and nothing is required at creation.
 */
package com.zaldarex.server.results.client.datamodel;

import com.zaldarex.server.results.client.view.IExecutionRecordsView.ExecutionRecord;

public abstract class AbstractExecutionRecord implements ExecutionRecord {

    /**
     * Fields start at Java defaults until set: 0 for the id and the counts, and null for the name
     * and the times.
     */
    private long id;
    private String name;
    private int totalIterations;
    /**
     * The passed and failed counts are set independently of totalIterations; nothing here checks
     * how they relate.
     */
    private int passedCount;
    private int failedCount;
    /**
     * Start and end times are held as strings, so no date formatting happens in this class.
     */
    private String startTime;
    private String endTime;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getTotalIterations() {
        return totalIterations;
    }

    public void setTotalIterations(int totalIterations) {
        this.totalIterations = totalIterations;
    }

    @Override
    public int getPassedCount() {
        return passedCount;
    }

    public void setPassedCount(int passedCount) {
        this.passedCount = passedCount;
    }

    @Override
    public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    @Override
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
