/*
 * DB2 results source. It builds the two prepared statements used by both this class and
 * DB2ResultsService: one for a single execution and one for an execution's direct children. It
 * also fills a ghTester details tree by querying children recursively. Both queries share columns
 * 1 to 13. The single-execution query adds the test cycle name and id at 14 and 15 and the note
 * key at 16, while the children query puts the note key at 14.
 */
package com.zaldarex.server.results.server.service;

import com.talnoro.ghTester.results.model.AbstractExecutedResourceDetails;
import com.talnoro.ghTester.results.model.ExecutedStubDetails;
import com.talnoro.ghTester.results.model.ExecutedSuiteDetails;
import com.talnoro.ghTester.results.model.ExecutedTestDetails;
import com.talnoro.ghTester.results.model.NotesSupport;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class DB2ResultsSource extends ResultsSource {
  private static final Logger log = Logger.getLogger(DB2ResultsSource.class.getName());
  public DB2ResultsSource(final DataSource dataSource, final File reportsDirectory) {
    super(dataSource, reportsDirectory);
  }

  /**
   * Returns a statement that the caller must execute and close. When an execution has no detail
   * row, columns 10 to 15 come from the scenario, suite and test cycle subqueries. Otherwise
   * column 12 is "/parent/item", so parent "Tests" with item "Login" gives "/Tests/Login", and
   * column 13 is the item's unique id. The outer joins keep the execution row even without detail,
   * but each note row repeats it.
   */
  public static PreparedStatement
  createFetchExecutionStatement(final Connection connection, final long executionRecordId)
      throws SQLException {
    PreparedStatement statement = connection.prepareStatement(
        "SELECT e.id, " +
            "e.parent_id, " +
            "e.start_time, e.end_time, de.type, de.total_iterations, " +
            "de.failed_iterations, de.failed_count, de.status, " +
            "CASE WHEN de.type IS NULL THEN ( SELECT display FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) ELSE NULL END, " +
            "CASE WHEN de.type IS NULL THEN ( SELECT uniqueid FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) ELSE NULL END, " +
            "CASE WHEN de.type IS NULL THEN ( SELECT su.display FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) ELSE de.path END, " +
            "CASE WHEN de.type IS NULL THEN ( SELECT su.uniqueid FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) ELSE de.uniqueid END, " +
            "CASE WHEN de.type IS NULL THEN ( SELECT tc.display FROM test_cycle tc WHERE tc.execution_id = e.id) ELSE NULL END, " +
            "CASE WHEN de.type IS NULL THEN ( SELECT tc.id FROM test_cycle tc WHERE tc.execution_id = e.id) ELSE NULL END, " +
            "n.execution_id " +
            " FROM execution e " +
            "LEFT OUTER JOIN ( "+
            "   SELECT de.execution_id, at.uniqueid as type, de.total_iterations, de.failed_iterations, de.failed_count, s.display as status, concat(concat('/',aip.display), concat('/',ai.display)) as path, ai.uniqueid "+
            "   FROM execution e, detail_execution de, appmodelitem aip, appmodelitem ai, appmodeltype at, status s "+
            "   where e.id = de.execution_id AND de.appmodelitem_id = ai.id AND ai.appmodeltype_id = at.id AND e.status_id = s.id AND aip.id = ai.parent_id " +
            ") de " +
            "ON de.execution_id = e.id " +
            "LEFT OUTER JOIN execution_note n " +
            "ON e.id = n.execution_id " +
            "WHERE e.id = ? " +
            "ORDER BY id");
    statement.setLong(1, executionRecordId);
    return statement;
  }

  /**
   * Has the same shape as the single-execution query minus the test cycle columns, so the note key
   * sits in column 14 as fetchChildren reads it.
   */
  public static PreparedStatement
  createFetchChildrenStatement(final Connection connection, final long parentExecutionId)
      throws SQLException {
    PreparedStatement statement = connection.prepareStatement(
        "SELECT e.id, " +
            "e.parent_id, " +
            "e.start_time, e.end_time, de.type, de.total_iterations, " +
            "de.failed_iterations, de.failed_count, de.status, " +
            "CASE WHEN de.type IS NULL THEN ( SELECT display FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) ELSE NULL END, " +
            "CASE WHEN de.type IS NULL THEN ( SELECT uniqueid FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) ELSE NULL END, " +
            "CASE WHEN de.type IS NULL THEN ( SELECT su.display FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) ELSE de.path END, " +
            "CASE WHEN de.type IS NULL THEN ( SELECT su.uniqueid FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) ELSE de.uniqueid END, " +
            "n.execution_id " +
            " FROM execution e " +
            "LEFT OUTER JOIN ( "+
            "   SELECT de.execution_id, at.uniqueid as type, de.total_iterations, de.failed_iterations, de.failed_count, s.display as status, concat(concat('/',aip.display), concat('/',ai.display)) as path, ai.uniqueid "+
            "   FROM execution e, detail_execution de, appmodelitem aip, appmodelitem ai, appmodeltype at, status s "+
            "   where e.id = de.execution_id AND de.appmodelitem_id = ai.id AND ai.appmodeltype_id = at.id AND e.status_id = s.id AND aip.id = ai.parent_id " +
            ") de " +
            "ON de.execution_id = e.id " +
            "LEFT OUTER JOIN execution_note n " +
            "ON e.id = n.execution_id " +
            "WHERE e.parent_id = ? " +
            "ORDER BY id");
    statement.setLong(1, parentExecutionId);
    return statement;
  }

  @Override
  protected void fetchChildren(final Connection cn, final AbstractExecutedResourceDetails rootParent){
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      // The execution id is parsed from the URI's scheme-specific part. A non-numeric value
      // throws, which the catch below logs, and no children are added.
      long rootPk = Long.valueOf(rootParent.getURI().getSchemeSpecificPart()).longValue();

      stmt = createFetchChildrenStatement(cn, rootPk);

      rs = stmt.executeQuery();

      // parents by execution id, so that the next generation can find theirs
      final Map<Long, AbstractExecutedResourceDetails> parents = new_HashMap(rootPk, rootParent);

      while (rs.next()) {
        // The query filters on parent_id equal to rootPk, so every row resolves to rootParent
        // here. Because parent is looked up again on each row, a suite reassignment below lasts
        // only for that row.
        long parentPk = rs.getLong(2);
        AbstractExecutedResourceDetails parent = parents.get(Long.valueOf(parentPk));

        Long id = getLong(rs, 1);
        Long startTime = getLong(rs, 3);
        Long endTime = getLong(rs, 4);
        String type = rs.getString(5);
        Integer totalIterations = getInteger(rs, 6);
        String failedIterations = rs.getString(7);
        Integer failedIterationCount = getInteger(rs, 8);
        String status = rs.getString(9);
        String name = rs.getString(10);
        String scenarioId = rs.getString(11);
        String path = rs.getString(12);
        String resourceId = rs.getString(13);
        Object notesPk = rs.getObject(14);

        if("test_resource".equals(type)){
          // The result is not assigned; the parent is passed to the constructor.
          new ExecutedTestDetails(parent, id, path, startTime, endTime, totalIterations,  failedIterations, failedIterationCount, status, resourceId, new NotesSupport(this, id, notesPk != null), null);
        }
        else if("stub_resource".equals(type) || "datbase_stub_resource".equals(type)){
          new ExecutedStubDetails(parent, id, path, startTime, endTime, totalIterations,  failedIterations, failedIterationCount, status, resourceId, new NotesSupport(this, id, notesPk != null));
        }
        else{
          // An untyped row needs a scenario name to be kept. Untyped rows without one, and rows of
          // other types, are skipped.
          if(name != null){
            AbstractExecutedResourceDetails child = null;
            if(path != null){
              // With a suite path present, a suite node is created under the parent and the
              // scenario is placed under it.
              ExecutedSuiteDetails suite = factorySuiteDetails(parent, path, resourceId, null, null, null);
              parent = suite;
            }
            child = getScenarioDetailsFactoryNoChildren().newInstance(parent, id, scenarioId, name, startTime, endTime, notesPk, status, null);
            // The recursive call runs depth-first and opens a new statement while this result set
            // is still open.
            parents.put(id, child);
            fetchChildren(cn, child);
          }
        }
      }
    }
    catch (Exception e) {
      // Any failure, whether SQL, parsing or from a nested call, is logged and swallowed, so the
      // caller keeps whatever part of the tree was built. A failure inside a recursive call does
      // not stop this level's loop.
      log.log(Level.SEVERE, "Unexpected failure", e);
    }
    finally {
      // The result set is closed before its statement, and close errors are ignored. The
      // connection belongs to the caller and is left open.
      try { if (rs != null) rs.close(); } catch (SQLException e) { /* ignore */ }
      try { if (stmt != null) stmt.close(); } catch (SQLException e) { /* ignore */ }
    }
  }

}
