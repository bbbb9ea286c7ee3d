/*
 * Rebuilds stored test executions as a tree of result detail objects, using SQL Server's '+'
 * string concatenation in its queries. Two static builders prepare the same outer-joined query,
 * selecting either one execution by id or every execution under a parent id. fetchChildren runs
 * the children query and turns each row into a test, stub, suite or scenario node under the given
 * parent. It then recurses into each scenario, so the tree fills depth first. All queries share
 * the caller's connection, and each builder's statement must be closed by whoever runs it.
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

public class SQLServerResultsSource extends ResultsSource {
    private static final Logger log = Logger.getLogger(SQLServerResultsSource.class.getName());

    public SQLServerResultsSource(final DataSource dataSource, final File reportsDirectory) {
        super(dataSource, reportsDirectory);
    }

    /**
     * Selects sixteen columns in this order: id, parent id, start, end, type, total iterations,
     * failed iterations, failed count, status, scenario name, scenario unique id, suite name or
     * detail path, suite or item unique id, test cycle name, test cycle id, and a note marker. The
     * returned statement is left open for the caller to execute and close.
     */
    public static PreparedStatement createFetchExecutionStatement(final Connection connection,
        final long executionRecordId)
        throws SQLException {
        // de.type is null only when the execution has no detail_execution row; the CASE columns
        // then take names and ids from the scenario, suite and test cycle tables. Otherwise path
        // is built from the item and its parent, so parent "Tests" and item "Login" give
        // "/Tests/Login", and the scenario and test cycle columns stay null.
        PreparedStatement statement = connection.prepareStatement(
            "SELECT e.id, e.parent_id, e.start_time, e.end_time, de.type, de.total_iterations, de.failed_iterations, de.failed_count, de.status, " +
            		"CASE WHEN de.type IS NULL THEN " +
            		"( SELECT display FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) " +
            		"ELSE NULL END, " +
            		"CASE WHEN de.type IS NULL THEN " +
            		"( SELECT uniqueid FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) " +
            		"ELSE NULL END, " +
            		"CASE WHEN de.type IS NULL THEN " +
            		"( SELECT su.display FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) " +
            		"ELSE de.path END, " +
            		"CASE WHEN de.type IS NULL THEN " +
            		"( SELECT su.uniqueid FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) " +
            		"ELSE de.uniqueid END, " +
            		"CASE WHEN de.type IS NULL THEN " +
            		"( SELECT tc.display FROM test_cycle tc WHERE tc.execution_id = e.id) " +
            		"ELSE NULL END, " +
            		"CASE WHEN de.type IS NULL THEN " +
            		"( SELECT tc.id FROM test_cycle tc WHERE tc.execution_id = e.id) " +
            		"ELSE NULL END, n.execution_id " +
            		" FROM execution e LEFT OUTER JOIN ( " +
            		"   SELECT de.execution_id, at.uniqueid as type, de.total_iterations, de.failed_iterations, de.failed_count, s.display as status, '/' + aip.display + '/' + ai.display as path, ai.uniqueid " +
            		"   FROM execution e, detail_execution de, appmodelitem aip, appmodelitem ai, appmodeltype at, status s " +
            		"   where e.id = de.execution_id AND de.appmodelitem_id = ai.id AND ai.appmodeltype_id = at.id AND e.status_id = s.id AND aip.id = ai.parent_id " +
            		") de ON de.execution_id = e.id " +
            		"LEFT OUTER JOIN execution_note n ON e.id = n.execution_id " +
            		"WHERE e.id = ? ORDER BY id");
        statement.setLong(1, executionRecordId);
        return statement;
    }

    /**
     * Uses the same query minus the two test cycle columns, so the note marker falls to column 14,
     * matching the indices fetchChildren reads; rows come back in ascending execution id.
     */
    public static PreparedStatement createFetchChildrenStatement(final Connection connection,
        final long parentExecutionId)
        throws SQLException {
        PreparedStatement statement = connection.prepareStatement(
            "SELECT e.id, e.parent_id, e.start_time, e.end_time, de.type, de.total_iterations, de.failed_iterations, de.failed_count, de.status, " +
                    "CASE WHEN de.type IS NULL THEN " +
                    "( SELECT display FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) " +
                    "ELSE NULL END, " +
                    "CASE WHEN de.type IS NULL THEN " +
                    "( SELECT uniqueid FROM scenario, scenario_execution sce WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) " +
                    "ELSE NULL END, " +
                    "CASE WHEN de.type IS NULL THEN " +
                    "( SELECT su.display FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) " +
                    "ELSE de.path END, " +
                    "CASE WHEN de.type IS NULL THEN " +
                    "( SELECT su.uniqueid FROM appmodelitem su, suite_execution sue WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) " +
                    "ELSE de.uniqueid END, n.execution_id " +
                    " FROM execution e LEFT OUTER JOIN ( " +
                    "   SELECT de.execution_id, at.uniqueid as type, de.total_iterations, de.failed_iterations, de.failed_count, s.display as status, '/' + aip.display + '/' + ai.display as path, ai.uniqueid " +
                    "   FROM execution e, detail_execution de, appmodelitem aip, appmodelitem ai, appmodeltype at, status s " +
                    "   where e.id = de.execution_id AND de.appmodelitem_id = ai.id AND ai.appmodeltype_id = at.id AND e.status_id = s.id AND aip.id = ai.parent_id " +
                    ") de ON de.execution_id = e.id " +
                    "LEFT OUTER JOIN execution_note n ON e.id = n.execution_id " +
                    "WHERE e.parent_id = ? ORDER BY id");
        statement.setLong(1, parentExecutionId);
        return statement;
    }
    
    /** {@inheritDoc} */
    @Override
    protected void fetchChildren(final Connection connection, final AbstractExecutedResourceDetails rootParent) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Fetch the direct children of the parent.
            long rootPk = Long.valueOf(rootParent.getURI().getSchemeSpecificPart());
            stmt = createFetchChildrenStatement(connection, rootPk);
            rs = stmt.executeQuery();
            
            // A map of known parents, starting with the rootParent.
            Map<Long, AbstractExecutedResourceDetails> parents = new_HashMap(rootPk, rootParent);
            while (rs.next()) {
                long parentPk = rs.getLong(2);
                AbstractExecutedResourceDetails parent = parents.get(parentPk);
                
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
                // The outer join leaves this null when the execution has no note, so non-null is
                // passed on as "has notes".
                Object notesPk = rs.getObject(14);
                
                // Test and stub rows are leaf nodes; they are attached to the parent through their
                // constructors and nothing is fetched beneath them.
                if ("test_resource".equals(type)) {
                    new ExecutedTestDetails(parent, id, path, startTime, endTime, totalIterations, failedIterations, failedIterationCount, status, resourceId,
                        new NotesSupport(this, id, notesPk != null), null);
                    continue;
                } else if ("stub_resource".equals(type) || "datbase_stub_resource".equals(type)) {
                    new ExecutedStubDetails(parent, id, path, startTime, endTime, totalIterations, failedIterations, failedIterationCount, status, resourceId,
                        new NotesSupport(this, id, notesPk != null));
                } else {
                    // Rows with no detail type and no scenario name, such as a bare suite or test
                    // cycle execution, produce no node at all.
                    if (name != null) {
                        // For a scenario row, path holds the name of the suite it ran in, so a
                        // suite node is made under the parent and the scenario hangs beneath it.
                        if (path != null) {
                            // create a suite for the parent extracting and
                            // preserving the path
                            ExecutedSuiteDetails suite = factorySuiteDetails(parent, path, resourceId, null, null, null);
                            parent = suite;
                        }
                        
                        AbstractExecutedResourceDetails child =
                            getScenarioDetailsFactoryNoChildren().newInstance(parent, id, scenarioId, name, startTime, endTime, notesPk, status, null);
                        parents.put(id, child);
                        // The nested call runs its own query on the same connection while this
                        // result set is still open, finishing the whole subtree before the next
                        // sibling row is read.
                        fetchChildren(connection, child);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, parsing or SQL, ends this level's loop and is only logged; nodes
            // already attached remain in the tree.
            log.log(Level.SEVERE, "Unexpected failure", e);
        } finally {
            // Closes are attempted separately, so a failure closing the result set still lets the
            // statement close.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (SQLException e) {
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
            }
        }
    }
}
