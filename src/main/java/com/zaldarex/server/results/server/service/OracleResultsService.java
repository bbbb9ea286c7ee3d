/*
 * Builds an ExecutionRecord tree for one execution from an Oracle schema. fetchExecutionRecords
 * runs the hierarchical statement from OracleResultsSource, which returns the execution and all
 * its descendants in one result set. It links each row to its parent through a map keyed by
 * execution id. createResultsSource supplies the matching OracleResultsSource.
 */
package com.zaldarex.server.results.server.service;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.security.util.password.InvalidPasswordException;
import com.zaldarex.server.container.server.security.util.password.UnknownAlgorithmException;
import com.zaldarex.server.results.server.datamodel.ExecutionRecord;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

public class OracleResultsService extends AbstractResultsService implements ResultsService {

    /**
     * Fixes the provider as Oracle; the declared password exceptions come from the superclass
     * constructor.
     */
    public OracleResultsService(DatabaseDescriptor databaseDescriptor, File reportsDir) throws UnknownAlgorithmException, InvalidPasswordException {
        super(DatabaseDescriptor.Provider.ORACLE, databaseDescriptor, reportsDir);
    }

    @Override
    protected PreparedStatement createFetchChildrenStatement(Connection cn, long parentExecutionId) throws SQLException {
        return OracleResultsSource.createFetchChildrenStatement(cn, parentExecutionId);
    }

    @Override
    protected ExecutionRecord fetchExecutionRecords(final long executionId, final Connection cn) throws SQLException {
        // The statement and its result set are closed when the block ends, whether it returns or
        // throws.
        try (PreparedStatement statement = createFetchChildrenStatement(cn, executionId);
             ResultSet resultSet = statement.executeQuery()) {
        Map<Long, ExecutionRecord> parents = new HashMap();
        // An empty result, meaning no execution with that id, yields null.
        if (resultSet.next()) {
            ExecutionRecord rootExecutionRecord = createExecutionRecordFrom(resultSet);
            parents.put(rootExecutionRecord.getExecutionId(), rootExecutionRecord);

            while (resultSet.next()) {
                String type = resultSet.getString("type");
                ExecutionRecord executionRecord = null;
                if ("test_resource".equals(type)) {
                    executionRecord = createTestExecutionRecord(resultSet);
                } else if ("stub_resource".equals(type) || "datbase_stub_resource".equals(type)) {
                    executionRecord = createStubExecutionRecord(resultSet);
                } else if (type == null) {
                    String path = resultSet.getString(12);
                    if (path != null) {
                        // A scenario row with a suite path becomes a suite record holding a
                        // scenario record. The scenario, not the suite, is registered as a parent,
                        // so the row's descendants nest under it.
                        executionRecord = createSuiteExecutionRecord(resultSet, path);
                        final ExecutionRecord scenarioExecutionRecord = createScenarioExecutionRecord(resultSet);
                        executionRecord.addToChildren(scenarioExecutionRecord);
                        parents.put(scenarioExecutionRecord.getExecutionId(), scenarioExecutionRecord);
                    } else {
                        // No path means a plain scenario, named from column 10 with its resource
                        // id from column 11.
                        executionRecord = createExecutionRecord(ExecutionRecord.Type.SCENARIO, resultSet.getString(10), resultSet.getString(11), resultSet);
                    }
                }
                // Rows of any other non-null type produce no record, so descendants pointing at
                // them find no parent.
                if (executionRecord != null) {
                    long parentExecutionId = resultSet.getLong(2);
                    ExecutionRecord parent = parents.get(parentExecutionId);
                    // A record whose parent is not in the map, for example because the parent
                    // comes later in id order, is not attached but is still registered below.
                    if (parent != null) {
                        parent.addToChildren(executionRecord);
                    }
                    // An id that is already mapped, such as a scenario registered in the suite
                    // branch, keeps its earlier entry.
                    if (!parents.containsKey(executionRecord.getExecutionId())) {
                        parents.put(executionRecord.getExecutionId(), executionRecord);
                    }
                }

            }
            return rootExecutionRecord;
        }
        return null;
        }
    }

    @Override
    protected ResultsSource createResultsSource(DataSource ds, File reportsDirectory) {
        return new OracleResultsSource(ds, reportsDirectory);
    }

}
