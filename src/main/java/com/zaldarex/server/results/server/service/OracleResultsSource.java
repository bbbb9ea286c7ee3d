/*
 * Reads executions and console output from an Oracle schema into result-model objects.
 * createFetchChildrenStatement uses CONNECT BY to return an execution and its whole subtree in one
 * result set. fetchChildren therefore walks that set once without recursion: it skips the root row
 * and hangs each row on a parent looked up in a map of scenarios built so far. getConsoleEvents
 * opens its own connection, reads the console data of the action executions under an execution and
 * deserializes it into ConsoleEvent objects. It stops early on interruption or cancellation.
 */
package com.zaldarex.server.results.server.service;

import com.talnoro.ghTester.results.model.AbstractExecutedResourceDetails;
import com.talnoro.ghTester.results.model.CancellablePreparedStatementExecutor;
import com.talnoro.ghTester.results.model.ExecutedStubDetails;
import com.talnoro.ghTester.results.model.ExecutedSuiteDetails;
import com.talnoro.ghTester.results.model.ExecutedTestDetails;
import com.talnoro.ghTester.results.model.NotesSupport;
import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventDeserialiseContext;
import com.talnoro.ghTester.runtime.actions.BasicActionDefinitionDescriptor;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class OracleResultsSource extends ResultsSource {
	private static final Logger                 log                                 = Logger.getLogger(OracleResultsSource.class.getName());

	public OracleResultsSource(DataSource dataSource, File reportsDirectory) {
		super(dataSource, reportsDirectory);
	}

	/**
	 * The single parameter is the START WITH id, and CONNECT BY PRIOR follows parent_id down to
	 * every descendant, not only direct children. Oracle's DECODE treats two nulls as equal, so
	 * the subquery is chosen when de.type is null and the detail values otherwise. The outer query
	 * orders rows by ascending id, and the caller closes the statement.
	 */
	public static PreparedStatement createFetchChildrenStatement(Connection connection, long parentExecutionId) throws SQLException {
		PreparedStatement statement = connection.prepareStatement("SELECT e.id, e.parent_id, e.start_time, e.end_time, de.type, de.total_iterations, de.failed_iterations, de.failed_count, de.status, " +
				"DECODE( de.type, NULL, (SELECT display FROM scenario, scenario_execution sce " +
				"WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id), NULL ) name, " +
				"DECODE( de.type, NULL, (SELECT uniqueid FROM scenario, scenario_execution sce " +
				"WHERE scenario.id = sce.scenario_id AND sce.execution_id = e.id), NULL ) uniqueid," +
				"DECODE( de.type, NULL, (SELECT su.display FROM appmodelitem su, suite_execution sue " +
				"WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id), de.path ) path, " +
				"DECODE( de.type, NULL, (SELECT su.uniqueid FROM appmodelitem su, suite_execution sue " +
				"WHERE e.id = sue.execution_id AND sue.appmodelitem_id = su.id),  de.uniqueid ) resource_id, " +
				"DECODE( de.type, NULL, (SELECT tc.display FROM test_cycle tc " +
				"WHERE tc.execution_id = e.id), NULL) test_cycle," +
				"DECODE( de.type, NULL, (SELECT tc.id FROM test_cycle tc " +
				"WHERE tc.execution_id = e.id), NULL) test_cycle_id," +
				"n.execution_id" +
				" FROM (" +
				"    SELECT e.id, e.parent_id, e.start_time, e.end_time" +
				"    FROM execution e" +
				"    START WITH e.id = ?" +
				"    CONNECT BY PRIOR e.id = e.parent_id" +
				"    ORDER SIBLINGS BY e.id " +
				") e LEFT OUTER JOIN (" +
				"    SELECT de.execution_id, at.uniqueid as type, de.total_iterations, de.failed_iterations, de.failed_count, s.display as status, '/'||aip.display||'/'||ai.display as path, ai.uniqueid"
				+
				"    FROM execution e, detail_execution de, appmodelitem aip, appmodelitem ai, appmodeltype at, status s" +
				"    WHERE e.id = de.execution_id AND de.appmodelitem_id = ai.id AND ai.appmodeltype_id = at.id AND e.status_id = s.id AND aip.id = ai.parent_id "
				+
				") de ON e.id = de.execution_id LEFT OUTER JOIN execution_note n ON e.id = n.execution_id ORDER BY id");
		statement.setLong(1, parentExecutionId);
		return statement;
	}

	@Override
	protected void fetchChildren(Connection cn, AbstractExecutedResourceDetails rootParent) {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			long rootPk = Long.valueOf(rootParent.getURI().getSchemeSpecificPart()).longValue();
			stmt = createFetchChildrenStatement(cn, rootPk);
			rs = stmt.executeQuery();
			// the first row is the root execution itself
			if (rs.next()) {
				Map<Long, AbstractExecutedResourceDetails> parents = new_HashMap(rootPk, rootParent);
				while (rs.next()) {
					long parentPk = rs.getLong(2);
					// Only scenario rows are added to the map, so a row whose parent is a test, a
					// stub or an id not yet seen gets null here.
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
					Object notesPk = rs.getObject(14);

					if ("test_resource".equals(type)) {
						new ExecutedTestDetails(parent, id, path, startTime, endTime, totalIterations, failedIterations, failedIterationCount, status, resourceId, new NotesSupport(this, id, notesPk != null), null);
					} else if ("stub_resource".equals(type) || "datbase_stub_resource".equals(type)) {
						new ExecutedStubDetails(parent, id, path, startTime, endTime, totalIterations, failedIterations, failedIterationCount, status, resourceId, new NotesSupport(this, id, notesPk != null));
					} else {
						// A row without a known type and without a scenario name creates no
						// object.
						if (name != null) {
							if (path != null) {
								// When the scenario also has a suite path, a suite details object
								// is created under parent and the scenario goes under it.
								ExecutedSuiteDetails suite = factorySuiteDetails(parent, path, resourceId, null, null, null);
								parent = suite;
							}
							AbstractExecutedResourceDetails child = getScenarioDetailsFactoryNoChildren().newInstance(parent, id, scenarioId, name, startTime, endTime, notesPk, status, null);
							parents.put(id, child);
						}
					}
				}
			}
		} catch (Exception ex) {
			log.log(Level.SEVERE, "Unexpected failure", ex);
		} finally {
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

	/**
	 * Returns the console events of an execution's action tree, or null when there are none or a
	 * non-interrupt failure occurred; executor runs the query so it can be cancelled.
	 */
	@Override
	public Iterable<ConsoleEvent> getConsoleEvents(Object executionId, CancellablePreparedStatementExecutor executor, ResultContext resultContext) throws InterruptedException {
		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			cn = dataSource.getConnection();
			// The walk starts at the action execution linked from the execution's detail row.
			// rownum records the CONNECT BY order, with siblings by descending id, and ORDER BY rn
			// DESC reverses it. Rows with a null console are dropped, and the left join leaves the
			// action columns null when no action matches.
			stmt = cn.prepareStatement(
					"SELECT t.console, a.id, a.display, a.uniqueid, a.type, a.resource_id, t.pk "
							+ "FROM ( "
							+ "SELECT ae.id pk, ae.console console, ae.action_id action_id, rownum rn "
							+ "FROM action_execution ae "
							+ "START WITH ae.id = ( select de.action_execution_id from detail_execution de where de.execution_id = ? ) "
							+ "CONNECT BY PRIOR ae.id = ae.parent_id "
							+ "ORDER SIBLINGS BY ae.id DESC "
							+ ") t "
							+ "LEFT OUTER JOIN ( "
							+ "SELECT a.id, a.uniqueid, a.display, at.uniqueid as type, ai.uniqueid as resource_id "
							+ "FROM action a, actiontype at, appmodelitem ai "
							+ "WHERE a.appmodelitem_id = ai.id AND a.actiontype_id = at.id) a ON t.action_id = a.id WHERE t.console IS NOT NULL ORDER BY t.rn DESC");
			stmt.setObject(1, executionId);
			rs = executor.executeQuery(stmt);
			Collection<ConsoleEvent> events = new ArrayList();
			// The interrupt flag is checked before each further row, so an interrupt stops reading
			// without consuming the rest.
			while (rs.next() && !Thread.currentThread().isInterrupted()) {
				// A null action id means no action matched, so the bytes are deserialized without
				// a context.
				if (rs.getString(2) == null) {
					deserialize(events, rs.getBytes(1));
				} else {
					BasicActionDefinitionDescriptor descriptor = new BasicActionDefinitionDescriptor(rs.getString(4), rs.getString(3), null, rs.getString(5));
					// The context carries a descriptor built from the action's uniqueid, display
					// and type, its resource id, and a key such as "action-execution-data:17" for
					// action execution 17.
					deserialize(events, rs.getBytes(1), new ConsoleEventDeserialiseContext(descriptor, rs.getString(6), "action-execution-data:" + rs.getLong(7), resultContext));
				}
			}
			// Thread.interrupted clears the flag as it tests it, so the thrown exception is the
			// only remaining signal; it is rethrown below after finally closes the resources.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			// An empty result gives null rather than an empty collection.
			return events.size() > 0 ? events : null;
		} catch (SQLException ex) {
			// 1013: the query was cancelled by the user
			if (ex.getErrorCode() == 1013) {
				log.log(Level.FINEST, null, ex);
				return null;
			}
			// Other SQL errors, like the other exceptions below, are logged and end in the null
			// return after finally.
			log.log(Level.SEVERE, null, ex);
		} catch (InterruptedException ex) {
			throw ex;
		} catch (Exception ex) {
			log.log(Level.SEVERE, null, ex);
		} finally {
			// The result set, statement and connection are closed in that order, each in its own
			// try so that one failed close does not skip the rest.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException ex) {
				log.log(Level.SEVERE, null, ex);
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException ex) {
				log.log(Level.SEVERE, null, ex);
			}
			try {
				if (cn != null) {
					cn.close();
				}
			} catch (SQLException ex) {
				log.log(Level.SEVERE, null, ex);
			}
		}
		return null;
	}
}
