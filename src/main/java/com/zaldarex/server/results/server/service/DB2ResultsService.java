/*
 * DB2 variant of the results service, which turns one root execution into an ExecutionRecord tree
 * using the statements from DB2ResultsSource. The root row comes from the single-execution query.
 * The children are then loaded level by level: test and stub rows become leaf records, and untyped
 * rows become scenarios, wrapped in a suite record when a suite path is present. It also supplies
 * the DB2 results source and a test cycle query filtered by name and start time.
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

import javax.sql.DataSource;

public class DB2ResultsService extends AbstractResultsService implements ResultsService {

  public DB2ResultsService(final DatabaseDescriptor databaseDescriptor,
      final File resultsDir)  throws UnknownAlgorithmException, InvalidPasswordException {
    super(DatabaseDescriptor.Provider.DB2, databaseDescriptor, resultsDir);
  }

  @Override
  protected PreparedStatement createFetchChildrenStatement(
      final Connection connection,
      final long parentExecutionId)
          throws SQLException {
    return DB2ResultsSource.createFetchChildrenStatement(connection, parentExecutionId);
  }

  @Override
  protected ExecutionRecord fetchExecutionRecords(final long executionId, final Connection connection) throws SQLException {
    // Try-with-resources closes the statement and result set even when child loading throws.
    try (PreparedStatement statement = DB2ResultsSource.createFetchExecutionStatement(connection, executionId);
        ResultSet resultSet = statement.executeQuery()) {
      // If there is a root execution
      if (resultSet.next()) {
        ExecutionRecord rootExecutionRecord = createExecutionRecordFrom(resultSet);
        // The subtree is filled in while the root's result set is still open, so that DB2
        // connection holds several cursors at once.
        populateChildrenIfExist(rootExecutionRecord, connection);
        return rootExecutionRecord;
      }
    }

    // Returned when no execution has that id.
    return null;
  }


  /**
   * Builds the subtree one query per scenario level, so recursion depth follows nesting depth.
   * Columns 10 and 11 are read as the scenario name and unique id, 12 and 13 as the suite path and
   * unique id.
   */
  private void populateChildrenIfExist(final ExecutionRecord parent, final Connection connection) throws SQLException {
    try (PreparedStatement statement = createFetchChildrenStatement(connection, parent.getExecutionId());
        ResultSet resultSet = statement.executeQuery()) {
      // Populate the children
      while (resultSet.next()) {
        ExecutionRecord executionRecord;
        // "type" is the application model type's unique id from the detail subquery, and it is
        // null when the execution has no detail row.
        String type = resultSet.getString("type");
        if ("test_resource".equals(type)) {
          executionRecord = createTestExecutionRecord(resultSet);
        } else if ("stub_resource".equals(type) || "datbase_stub_resource".equals(type)) {
          executionRecord = createStubExecutionRecord(resultSet);
        } else {
          // A null type means a scenario or suite execution, told apart by whether the suite
          // display in column 12 is present.
          if(type == null){
            String path = resultSet.getString(12);
            if(path != null){
              // One row produces two records: a suite record, added to the parent, holding the
              // scenario record. The scenario's own children are loaded under the scenario record,
              // giving parent, then suite, then scenario.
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
            // A row with any other type is dropped, and its children are never queried.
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
    return new DB2ResultsSource(dataSource, reportsDir);
  }

  @Override
  protected PreparedStatement createFetchTestCycleExecutionsStatement(final Connection connection,
      final String name, final long startTime, final long endTime)
          throws SQLException {
    // Columns this query has no source for are selected as typed NULLs, which keeps a fixed column
    // list and types. Each label row of an execution adds another result row through the label
    // join.
    PreparedStatement statement = connection.prepareStatement(
        "SELECT cast(null as int) parent_id, tc.id test_cycle_id, tc.display test_cycle_name, cast(null as varchar(128)) test_cycle, cast(null as varchar(128)) test_cycle_execution_id, cast(null as char) root_suite, e.root_id root_execution_id, " +
            "cast(null as char) root_type, cast(null as char) parent_scenario, eami.display environment, e.id execution_id, e.start_time, e.end_time, s.display status, l.label " +
            "FROM test_cycle tc, execution e " +
            "LEFT JOIN execution_label l ON e.id = l.execution_id " +
            "LEFT JOIN status s ON s.id = e.status_id " +
            "LEFT JOIN appmodelitem eami ON eami.id = e.environment " +
            "WHERE tc.display like ? AND e.start_time >= ? AND e.start_time < ? AND tc.execution_id = e.id " +
            "ORDER BY e.start_time, e.end_time");
    // The name is wrapped in % so it matches as a substring. Any % or _ inside the name also acts
    // as a wildcard.
    statement.setString(1,  "%" + name + "%");
    // The window is half-open: with 1000 and 2000, a start time of 1000 is included and 2000 is
    // not.
    statement.setLong(2, startTime);
    statement.setLong(3, endTime);
    return statement;
  }
}
