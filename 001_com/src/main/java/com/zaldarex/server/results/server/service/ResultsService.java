package com.zaldarex.server.results.server.service;

import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.results.server.datamodel.AppModelTree;
import com.zaldarex.server.results.server.datamodel.ExecutionRecordTree;
import com.zaldarex.server.results.shared.datamodel.ResultsSearchType;

import java.io.File;

/**
 * Per-database access to results, reports and resources.
 */
public interface ResultsService {
    AppModelTree getAppModelTree(long dbId, long id, ResultsSearchType searchType, String searchString) throws ServerSideException;
    ExecutionRecordTree getExecutionRecordTree(long dbId) throws ServerSideException;
    void generateTestReportsIfNeeded(long executionId);
    void generateScenarioReportsIfNeeded(long executionId);
    /**
     * Returns the report file; callers read it as HTML text.
     */
    File getScenarioReport(long executionId, Report report);
    File getTestReport(long executionId, Report report);
    File getResource(String resourceName);
}
