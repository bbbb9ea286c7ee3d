/*
 * Reads execution results from SQL Server through the jTDS provider and builds a tree of
 * ExecutionRecord objects for an execution and its descendants. It reuses the statement builders
 * and the ResultsSource of the plain SQL Server service. It differs from that service by creating
 * its own HikariCP pool with a connection test query. fetchExecutionRecords reads the root row,
 * then populateChildrenIfExist walks the children query recursively, choosing the record kind from
 * each row's type column.
 */
package com.zaldarex.server.results.server.service;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.security.util.password.InvalidPasswordException;
import com.zaldarex.server.container.server.security.util.password.Password;
import com.zaldarex.server.container.server.security.util.password.UnknownAlgorithmException;
import com.zaldarex.server.results.server.datamodel.ExecutionRecord;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

public class SQLServerJTDSResultsService extends AbstractResultsService implements ResultsService {

    public SQLServerJTDSResultsService(final DatabaseDescriptor databaseDescriptor, final File resultsDir) throws UnknownAlgorithmException, InvalidPasswordException {
        super(DatabaseDescriptor.Provider.SQLSERVERJTDS, databaseDescriptor, resultsDir);
    }

    @Override
    protected PreparedStatement createFetchChildrenStatement(final Connection connection, final long parentExecutionId) throws SQLException {
        return SQLServerResultsSource.createFetchChildrenStatement(connection, parentExecutionId);
    }

    @Override
    protected ExecutionRecord fetchExecutionRecords(final long executionId, final Connection connection) throws SQLException {
        // Only the first row is used; an execution id with no row returns null.
        try (PreparedStatement statement = SQLServerResultsSource.createFetchExecutionStatement(connection, executionId);
             ResultSet resultSet = statement.executeQuery()) {
            if (resultSet.next()) {
                final ExecutionRecord rootExecutionRecord = createExecutionRecordFrom(resultSet);
                // The root's statement and result set stay open while the whole subtree is loaded
                // on the same connection.
                populateChildrenIfExist(rootExecutionRecord, connection);
                return rootExecutionRecord;
            }
        }
        return null;
    }

    /**
     * Recurses once per scenario row and opens a fresh statement on the same connection for each
     * nested level, so the depth of the tree sets how many result sets are open at once.
     */
    private void populateChildrenIfExist(final ExecutionRecord parent, final Connection connection) throws SQLException {
        try (PreparedStatement statement = createFetchChildrenStatement(connection, parent.getExecutionId());
             ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                final String type = resultSet.getString("type");
                ExecutionRecord executionRecord;
                if ("test_resource".equals(type)) {
                    executionRecord = createTestExecutionRecord(resultSet);
                } else if ("stub_resource".equals(type) || "datbase_stub_resource".equals(type)) {
                    executionRecord = createStubExecutionRecord(resultSet);
                } else if (type == null) {
                    final String path = resultSet.getString(12);
                    if (path != null) {
                        executionRecord = createSuiteExecutionRecord(resultSet, path);
                        final ExecutionRecord scenarioExecutionRecord = createScenarioExecutionRecord(resultSet);
                        executionRecord.addToChildren(scenarioExecutionRecord);
                        populateChildrenIfExist(scenarioExecutionRecord, connection);
                    } else {
                        // Columns 10 and 11 are read by position, so they depend on the column order
                        // of the children query.
                        executionRecord = createExecutionRecord(ExecutionRecord.Type.SCENARIO, resultSet.getString(10),
                                resultSet.getString(11), resultSet);
                        populateChildrenIfExist(executionRecord, connection);
                    }
                } else {
                    // Rows of any other type are skipped instead of failing the load.
                    executionRecord = null;
                }
                if (executionRecord != null) {
                    parent.addToChildren(executionRecord);
                }
            }
        }
    }

    @Override
    protected ResultsSource createResultsSource(final DataSource dataSource, final File reportsDir) {
        return new SQLServerResultsSource(dataSource, reportsDir);
    }

    @Override
    protected DataSource createDataSource(final String databaseDriver, final String databaseURLString, final String databaseUserString, final Password databasePassword) {
        final HikariConfig config = new HikariConfig();
        config.setDriverClassName(databaseDriver);
        config.setJdbcUrl(databaseURLString);
        config.setUsername(databaseUserString);
        config.setPassword(databasePassword.getPassword());
        config.setConnectionTestQuery("SELECT 1");
        return new HikariDataSource(config);
    }
}
