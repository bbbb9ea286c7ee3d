/*
 * Reads executions from a MySQL schema and turns them into result-model objects.
 * createFetchChildrenStatement selects only the direct children of an execution, so fetchChildren
 * loads one level per query and calls itself on each scenario to reach deeper levels. Each row is
 * classified by its type into a test, a stub or, when no type is present, a scenario that may sit
 * under a suite. Failures are logged rather than thrown, and each call closes its own statement
 * and result set but uses the caller's connection.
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

public class MySQLResultsSource extends ResultsSource {
	private static final Logger                 log                                 = Logger.getLogger(MySQLResultsSource.class.getName());

	public MySQLResultsSource(DataSource dataSource, File reportsDirectory) {
		super(dataSource, reportsDirectory);
	}

	/**
	 * Returns a statement for the single execution executionRecordId, with its parameter already
	 * bound; the caller executes and closes it. When there is no detail_execution row, the names
	 * and ids come from the scenario, suite and test-cycle subqueries. Otherwise path is '/' +
	 * parent display + '/' + item display, e.g. '/Orders/Create'. The two test-cycle columns put
	 * the execution_note id at column 16.
	 */
	public static PreparedStatement createFetchExecutionStatement(Connection connection, long executionRecordId) throws SQLException {
		PreparedStatement statement = connection.prepareStatement("SELECT e.id, e.parent_id, e.start_time, e.end_time, de.type, de.total_iterations, de.failed_iterations, de.failed_count, de.status, " +
				"CASE WHEN de.type IS NULL THEN ( SELECT display FROM scenario, scenario_execution sce " +
				"WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) ELSE NULL END, " +
				"CASE WHEN de.type IS NULL THEN ( SELECT uniqueid FROM scenario, scenario_execution sce " +
				"WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) ELSE NULL END, " +
				"CASE WHEN de.type IS NULL THEN ( SELECT su.display FROM appmodelitem su, suite_execution sue " +
				"WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) ELSE de.path END, " +
				"CASE WHEN de.type IS NULL THEN ( SELECT su.uniqueid FROM appmodelitem su, suite_execution sue " +
				"WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) ELSE de.uniqueid END, " +
				"CASE WHEN de.type IS NULL THEN ( SELECT tc.display FROM test_cycle tc " +
				"WHERE tc.execution_id = e.id) ELSE NULL END, " +
				"CASE WHEN de.type IS NULL THEN ( SELECT tc.id FROM test_cycle tc " +
				"WHERE tc.execution_id = e.id) ELSE NULL END, " +
				"n.execution_id " +
				" FROM execution e LEFT OUTER JOIN (" +
				"    SELECT de.execution_id, at.uniqueid as type, de.total_iterations, de.failed_iterations, de.failed_count, s.display as status, concat('/',aip.display,'/',ai.display) as path, ai.uniqueid" +
				"    FROM execution e, detail_execution de, appmodelitem aip, appmodelitem ai, appmodeltype at, status s" +
				"    where e.id = de.execution_id AND de.appmodelitem_id = ai.id AND ai.appmodeltype_id = at.id AND e.status_id = s.id AND aip.id = ai.parent_id "
				+
				") de ON de.execution_id = e.id LEFT OUTER JOIN execution_note n ON e.id = n.execution_id WHERE e.id = ? ORDER BY id");
		statement.setLong(1, executionRecordId);
		return statement;
	}

	/**
	 * Same layout without the test-cycle columns, so the execution_note id is column 14; it
	 * matches only rows whose parent_id is parentExecutionId, one level down, in ascending id
	 * order.
	 */
	public static PreparedStatement createFetchChildrenStatement(Connection connection, long parentExecutionId) throws SQLException {
		PreparedStatement statement = connection.prepareStatement("SELECT e.id, e.parent_id, e.start_time, e.end_time, de.type, de.total_iterations, de.failed_iterations, de.failed_count, de.status, " +
				"CASE WHEN de.type IS NULL THEN ( SELECT display FROM scenario, scenario_execution sce " +
				"WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) ELSE NULL END, " +
				"CASE WHEN de.type IS NULL THEN ( SELECT uniqueid FROM scenario, scenario_execution sce " +
				"WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id) ELSE NULL END, " +
				"CASE WHEN de.type IS NULL THEN ( SELECT su.display FROM appmodelitem su, suite_execution sue " +
				"WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) ELSE de.path END, " +
				"CASE WHEN de.type IS NULL THEN ( SELECT su.uniqueid FROM appmodelitem su, suite_execution sue " +
				"WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id) ELSE de.uniqueid END, " +
				"n.execution_id " +
				" FROM execution e LEFT OUTER JOIN (" +
				"    SELECT de.execution_id, at.uniqueid as type, de.total_iterations, de.failed_iterations, de.failed_count, s.display as status, concat('/',aip.display,'/',ai.display) as path, ai.uniqueid" +
				"    FROM execution e, detail_execution de, appmodelitem aip, appmodelitem ai, appmodeltype at, status s" +
				"    where e.id = de.execution_id AND de.appmodelitem_id = ai.id AND ai.appmodeltype_id = at.id AND e.status_id = s.id AND aip.id = ai.parent_id "
				+
				") de ON de.execution_id = e.id LEFT OUTER JOIN execution_note n ON e.id = n.execution_id WHERE e.parent_id = ? ORDER BY id");
		statement.setLong(1, parentExecutionId);
		return statement;
	}

	@Override
	protected void fetchChildren(Connection cn, AbstractExecutedResourceDetails rootParent) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The scheme-specific part of the root's URI must be a decimal key, e.g. "42" gives
			// 42; anything else throws, is logged below and leaves the root without children.
			long rootPk = Long.valueOf(rootParent.getURI().getSchemeSpecificPart()).longValue();
			stmt = createFetchChildrenStatement(cn, rootPk);
			rs = stmt.executeQuery();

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
				// Non-null only when an execution_note row joined; only that presence is passed on
				// as the notes flag.
				Object notesPk = rs.getObject(14);

				if ("test_resource".equals(type)) {
					new ExecutedTestDetails(parent, id, path, startTime, endTime, totalIterations, failedIterations, failedIterationCount, status, resourceId, new NotesSupport(this, id, notesPk != null), null);
				} else if ("stub_resource".equals(type) || "datbase_stub_resource".equals(type)) {
					new ExecutedStubDetails(parent, id, path, startTime, endTime, totalIterations, failedIterations, failedIterationCount, status, resourceId, new NotesSupport(this, id, notesPk != null));
				} else {
					// Rows with no recognised type and no scenario name create nothing, and their
					// descendants are never loaded because no recursive call is made for them.
					if (name != null) {
						if (path != null) {
							// A scenario that also has a suite path goes under a new suite details
							// object instead of directly under parent.
							ExecutedSuiteDetails suite = factorySuiteDetails(parent, path, resourceId, null, null, null);
							parent = suite;
						}
						AbstractExecutedResourceDetails child = getScenarioDetailsFactoryNoChildren().newInstance(parent, id, scenarioId, name, startTime, endTime, notesPk, status, null);
						parents.put(id, child);

						// Depth-first: the child's whole subtree is loaded, one query per level on
						// the same connection, before the next sibling row is read; a failure
						// deeper down is logged there and does not stop the remaining siblings.
						fetchChildren(cn, child);
					}
				}
			}
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Unexpected failure", ex);
		} finally {
			// The result set is closed before its statement, each in its own try so a failed close
			// cannot skip the other.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException ex) {
				// ignore
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				// ignore
			}
		}
	}
}
