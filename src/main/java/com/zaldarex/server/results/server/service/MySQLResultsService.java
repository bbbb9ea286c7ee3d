/*
 * MySQL variant of the results service. It builds the ExecutionRecord tree exactly as the DB2
 * variant does, using the statements from MySQLResultsSource, and it supplies its own pooled data
 * source built on HikariCP.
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

public class MySQLResultsService extends AbstractResultsService implements ResultsService {

  public MySQLResultsService(final DatabaseDescriptor databaseDescriptor, final File resultsDir)
      throws UnknownAlgorithmException, InvalidPasswordException {
    super(DatabaseDescriptor.Provider.MYSQL, databaseDescriptor, resultsDir);
  }

  @Override
  protected PreparedStatement createFetchChildrenStatement(
      final Connection connection, final long parentExecutionId)
          throws SQLException {
    return MySQLResultsSource.createFetchChildrenStatement(connection, parentExecutionId);
  }

  @Override
  protected ExecutionRecord fetchExecutionRecords(final long executionId, final Connection connection) throws SQLException {
    // Try-with-resources closes both the statement and the result set, including when child
    // loading throws.
    try (PreparedStatement statement = MySQLResultsSource.createFetchExecutionStatement(connection, executionId);
        ResultSet resultSet = statement.executeQuery()) {
    // If there is a root execution
    if (resultSet.next()) {
      ExecutionRecord rootExecutionRecord = createExecutionRecordFrom(resultSet);
      // The subtree is loaded while the root result set stays open on the same connection.
      populateChildrenIfExist(rootExecutionRecord, connection);
      return rootExecutionRecord;
    }
    }

    // Returned when no execution row matches the id.
    return null;
  }


  /**
   * Recursive like the DB2 version: one query per scenario level. Column 12 is read as the suite
   * path, and 10 and 11 as the scenario name and unique id.
   */
  private void populateChildrenIfExist(final ExecutionRecord parent, final Connection connection) throws SQLException {
    try (PreparedStatement statement = createFetchChildrenStatement(connection, parent.getExecutionId());
        ResultSet resultSet = statement.executeQuery()) {
    // Populate the children
    while (resultSet.next()) {
      ExecutionRecord executionRecord;
      String type = resultSet.getString("type");
      if ("test_resource".equals(type)) {
        executionRecord = createTestExecutionRecord(resultSet);
      } else if ("stub_resource".equals(type) || "datbase_stub_resource".equals(type)) {
        executionRecord = createStubExecutionRecord(resultSet);
      } else {
        // A null type means the row has no detail record, which makes it a scenario execution, a
        // suite execution or neither.
        if(type == null){
          String path = resultSet.getString(12);
          if(path != null){
            // One row yields a suite record holding a scenario record. Recursion continues under
            // the scenario, and the suite is what gets attached to the parent.
            executionRecord = createSuiteExecutionRecord(resultSet, path);
            ExecutionRecord scenarioExecutionRecord = createScenarioExecutionRecord(resultSet);
            executionRecord.addToChildren(scenarioExecutionRecord);
            populateChildrenIfExist(scenarioExecutionRecord, connection);
          }
          else{
            executionRecord = createExecutionRecord(ExecutionRecord.Type.SCENARIO, resultSet.getString(10), resultSet.getString(11), resultSet);
            populateChildrenIfExist(executionRecord, connection);
          }
        }
        else{
          // Rows of any unrecognised type are discarded along with their whole subtree.
          executionRecord = null;
        }
      }

      if(executionRecord != null){
        parent.addToChildren(executionRecord);
      }
    }
    }
  }

  @Override
  protected ResultsSource createResultsSource(final DataSource dataSource, final File reportsDir) {
    return new MySQLResultsSource(dataSource, reportsDir);
  }

  @Override
  protected DataSource createDataSource(final String databaseDriver, final String databaseURLString,
      final String databaseUserString, final Password databasePassword){
    // The driver class, URL, user and password are the only settings given, so every other pool
    // setting keeps HikariCP's default.
    HikariConfig config = new HikariConfig();
    config.setDriverClassName(databaseDriver);
    config.setJdbcUrl(databaseURLString);
    config.setUsername(databaseUserString);
    config.setPassword(databasePassword.getPassword());

    // HikariCP starts the pool in this constructor, so a bad URL or bad credentials can fail here
    // rather than on first use.
    return new HikariDataSource(config);
  }
}
