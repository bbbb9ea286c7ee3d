/*
 * Declares the server-side contract for reading results: building app model and execution record
 * trees, stepping between executions, generating and returning localized test and scenario reports
 * as files, and looking up resources by name. Tree and neighbour lookups declare
 * ServerSideException, while report and resource methods declare no checked exception.
 */
package com.zaldarex.server.results.server.service;

import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.results.server.datamodel.AppModelTree;
import com.zaldarex.server.results.server.datamodel.ExecutionRecordTree;
import com.zaldarex.server.results.shared.datamodel.ResultsSearchType;

import java.io.File;
import java.util.Locale;

/**
 * Per-database access to results, reports and resources.
 */
public interface ResultsService {
    AppModelTree getAppModelTree(long dbId, long id, ResultsSearchType searchType, String searchString) throws ServerSideException;
    ExecutionRecordTree getExecutionRecordTree(long dbId) throws ServerSideException;
    /**
     * Both neighbour lookups return a boxed Long, so callers must handle a null result.
     */
    Long getPreviousExecution(long executionId) throws ServerSideException;
    Long getNextExecution(long executionId) throws ServerSideException;
    void generateTestReportsIfNeeded(long executionId, Locale locale);
    void generateScenarioReportsIfNeeded(long executionId, Locale locale);
    /**
     * Returns the report file; callers read it as HTML text.
     */
    File getScenarioReport(long executionId, Report report, Locale locale);
    File getTestReport(long executionId, Report report, Locale locale);
    File getResource(String resourceName);
}
