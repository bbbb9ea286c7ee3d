/*
 * Serves results data from a relational database and from a results directory on disk, through a
 * connection pool that is created on first use and then reused. For a search, one query fetches
 * the matching suite, test, stub or test-cycle executions, each grouped under its item. Their
 * ancestors are then loaded level by level until every chain reaches a parentless item, and those
 * items become the tree roots. Execution-record trees, the actual queries and report generation
 * are delegated to subclasses through abstract hooks. Report and resource lookups resolve files
 * beneath the results directory.
 */
package com.zaldarex.server.results.server.service;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.util.password.InvalidPasswordException;
import com.zaldarex.server.container.server.security.util.password.Password;
import com.zaldarex.server.container.server.security.util.password.UnknownAlgorithmException;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.container.shared.dispatch.ServerSideSQLException;
import com.zaldarex.server.results.server.datamodel.AppModelItem;
import com.zaldarex.server.results.server.datamodel.AppModelTree;
import com.zaldarex.server.results.server.datamodel.Execution;
import com.zaldarex.server.results.server.datamodel.ExecutionRecord;
import com.zaldarex.server.results.server.datamodel.ExecutionRecord.Type;
import com.zaldarex.server.results.server.datamodel.ExecutionRecordTree;
import com.zaldarex.server.results.server.datamodel.ExecutionStatus;
import com.zaldarex.server.results.server.nls.ResultsNLSResources;
import com.zaldarex.server.results.shared.datamodel.ResultsSearchType;
import com.zaldarex.server.results.shared.datamodel.WireAppModelItem.AppModelItemType;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public abstract class AbstractResultsService implements
		ResultsService {

	private static final Logger log = Logger.getLogger(AbstractResultsService.class.getName());

	/**
	 * Connection settings are captured once in the constructor and only read when the data source
	 * is first built.
	 */
	private final String databaseDriver;
	private final String databaseURLString;
	private final String databaseUserString;
	/**
	 * Built from the descriptor's encrypted password; the plain value is only read inside
	 * createDataSource.
	 */
	private final Password databasePassword;
	/**
	 * Root directory for generated reports and for getResource lookups; every file this class
	 * returns is resolved against it.
	 */
	private final File documentRoot;

	/**
	 * Null until the first getDataSource call, then shared by every query; guarded by the
	 * synchronized accessor.
	 */
	private DataSource dataSource;

	/**
	 * No database connection is made here, so a bad URL or driver only shows up on the first
	 * query. The checked exceptions come from constructing the Password.
	 */
	public AbstractResultsService(final DatabaseDescriptor.Provider provider, final DatabaseDescriptor databaseDescriptor, final File resultsDir) throws UnknownAlgorithmException, InvalidPasswordException {
		this.databaseDriver = provider.getDriverClass();
		this.databaseURLString = databaseDescriptor.getUrl();
		this.databaseUserString = databaseDescriptor.getUsername();
		this.databasePassword = new Password(databaseDescriptor.getEncryptedPassword());
		this.documentRoot = resultsDir;
	}

	/**
	 * Runs one search query for the chosen item kind, then hangs the hits under their ancestors.
	 * For example, a TEST search yields test items, which fetchRootItems attaches to fetched
	 * folders and projects, returning only the parentless top items.
	 */
	@Override
	public AppModelTree getAppModelTree(final long start, final long end, final ResultsSearchType type, final String searchString) throws ServerSideException {

		List<AppModelItem> items = null;
		switch (type) {
		case SUITE:
			items = getSuiteExecutions(searchString, start, end);
			break;
		case TEST:
			items = getTestExecutions(searchString, start, end);
			break;
		case STUB:
			items = getStubExecutions(searchString, start, end);
			break;
		case TEST_CYCLE:
			items = getTestCycleExecutions(searchString, start, end);
			break;
		}

		List<AppModelItem> rootItems = new ArrayList<AppModelItem>();
		// Shared across all recursion levels so that an ancestor reached from several children is
		// fetched once and holds all of them.
		Map<Long, AppModelItem> allParents = new HashMap<Long, AppModelItem>();

		fetchRootItems(items, allParents, rootItems);

		return new AppModelTree(rootItems);
	}

	/**
	 * Works one tree level per call. Items with no parent become roots. Any other item is attached
	 * to its parent, which is fetched only if it is not already in allParents. Newly fetched
	 * parents are collected and processed in the next call. For example, test T in folder F in
	 * project P: call 1 fetches F and adds T to it; call 2 fetches P and adds F; call 3 finds P
	 * has no parent and makes it a root. Recursion stops when a level fetches no new parent.
	 */
	private void fetchRootItems(final List<AppModelItem> items, final Map<Long, AppModelItem> allParents, final List<AppModelItem> rootItems) throws ServerSideException {

		// Holds only the parents first fetched at this level; parents already cached were handled
		// earlier and must not be walked twice.
		List<AppModelItem> parents = new ArrayList<AppModelItem>();

		for (AppModelItem item : items) {
			Long parentId = item.getParentId();
			if (parentId == null) {
				// This is a root item
				rootItems.add(item);
			} else {
				AppModelItem parent = allParents.get(parentId);
				if (parent == null) {
					// Need to get the parent
					parent = fetchAppModelItem(parentId);
					allParents.put(parentId, parent);
					parents.add(parent);
				}
				parent.addChild(item);
			}
		}

		if (!parents.isEmpty()) {
			fetchRootItems(parents, allParents, rootItems);
		}
	}

	/**
	 * Loads one app model item by id with its type and parent, on its own connection that is
	 * closed in the finally block. Returns null when no row matches.
	 */
	private AppModelItem fetchAppModelItem(final Long id) throws ServerSideException {

		Connection connection = null;
		try {
			connection = getDataSource().getConnection();

			ResultSet resultSet = createFetchAppModelItemStatement(connection, id).executeQuery();

			if (!resultSet.next()) {
				return null;
			}

			String name = resultSet.getString("name");
			// getLong returns 0 for SQL NULL, so wasNull must be checked straight after this call,
			// before any other column is read.
			Long parentId = resultSet.getLong("parent_id");
			AppModelItemType type;

			// A row with no parent is treated as the project, whatever its stored type says.
			if (resultSet.wasNull()) {
				parentId = null;
				type = AppModelItemType.PROJECT;
			} else {
				type = AppModelItemType.lookup(resultSet.getString("type"));
			}

			// Logical folders take a localised label instead of their stored display name; every
			// other type keeps the name column.
			return new AppModelItem(
				type,
				AppModelItemType.LOGICAL_FOLDER.equals(type) ?
					ResultsNLSResources.getInstance().get("Results_logicalFolder") : name,
				id.toString(),
				parentId);

		} catch (SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst getting suite executions", e);
			// The localised message carries the item id, so a failure can be traced to the
			// ancestor whose lookup failed.
			throw new ServerSideSQLException(NLSResources.getInstance().get("abstractResultsService_errorAppModelItem", id.toString()), e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {}
			}
		}
	}

	/**
	 * Groups execution rows by suite id. Each suite item is created on its first row and then
	 * collects one Execution per row. Rows arrive ordered by start and end time, so each suite's
	 * executions keep that order. The returned list follows HashMap order, not time order.
	 */
	private List<AppModelItem> getSuiteExecutions(final String name, final long startTime, final long endTime) throws ServerSideException {

		Map<Long, AppModelItem> executedSuites = new HashMap<Long, AppModelItem>();
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			ResultSet resultSet = createFetchSuiteExecutionsStatement(connection, name, startTime, endTime).executeQuery();

			while (resultSet.next()) {
				Long parentId = resultSet.getLong("parent_id");
				Long suiteId = resultSet.getLong("suite_id");
				String suiteName = resultSet.getString("suite_name");

				// Several executions of the same suite share one item; the map is what merges
				// them.
				AppModelItem suite = executedSuites.get(suiteId);
				if (suite == null) {
					suite = new AppModelItem(AppModelItemType.SUITE, suiteName, suiteId.toString(), parentId);
					executedSuites.put(suiteId, suite);
				}

				suite.addExecution(getExecutionInstanceFrom(resultSet));
			}

		} catch (SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst getting suite executions", e);
			throw new ServerSideSQLException(NLSResources.getInstance().get("abstractResultsService_errorExecutionsForSuite", name), e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {}
			}
		}

		return new ArrayList<AppModelItem>(executedSuites.values());
	}

	/**
	 * Same grouping as for suites, keyed on test_id, with test items built from the
	 * detail_execution query.
	 */
	private List<AppModelItem> getTestExecutions(final String name, final long startTime, final long endTime) throws ServerSideException {

		Map<Long, AppModelItem> executedTests = new HashMap<Long, AppModelItem>();
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			ResultSet resultSet = createFetchTestExecutionsStatement(connection, name, startTime, endTime).executeQuery();

			while (resultSet.next()) {
				Long parentId = resultSet.getLong("parent_id");
				Long testId = resultSet.getLong("test_id");
				String testName = resultSet.getString("test_name");

				AppModelItem test = executedTests.get(testId);
				if (test == null) {
					test = new AppModelItem(AppModelItemType.TEST, testName, testId.toString(), parentId);
					executedTests.put(testId, test);
				}

				test.addExecution(getExecutionInstanceFrom(resultSet));
			}

		} catch (SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst getting test executions", e);
			throw new ServerSideSQLException(NLSResources.getInstance().get("abstractResultsService_errorExecutionsForTest", name), e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {}
			}
		}

		return new ArrayList<AppModelItem>(executedTests.values());
	}

	/**
	 * Same grouping keyed on stub_id; the query accepts both stub type identifiers, so both kinds
	 * of stub come back as STUB items.
	 */
	private List<AppModelItem> getStubExecutions(final String name, final long startTime, final long endTime) throws ServerSideException {

		Map<Long, AppModelItem> executedStubs = new HashMap<Long, AppModelItem>();
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			ResultSet resultSet = createFetchStubExecutionsStatement(connection, name, startTime, endTime).executeQuery();

			while (resultSet.next()) {
				Long parentId = resultSet.getLong("parent_id");
				Long stubId = resultSet.getLong("stub_id");
				String stubName = resultSet.getString("stub_name");

				AppModelItem stub = executedStubs.get(stubId);
				if (stub == null) {
					stub = new AppModelItem(AppModelItemType.STUB, stubName, stubId.toString(), parentId);
					executedStubs.put(stubId, stub);
				}

				stub.addExecution(getExecutionInstanceFrom(resultSet));
			}

		} catch (SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst getting stub executions", e);
			throw new ServerSideSQLException(NLSResources.getInstance().get("abstractResultsService_errorExecutionsForStub", name), e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {}
			}
		}

		return new ArrayList<AppModelItem>(executedStubs.values());
	}

	/**
	 * Same grouping keyed on test_cycle_id. Its query selects NULL for parent_id, so wasNull turns
	 * that into a null parent and every test cycle becomes a root in fetchRootItems.
	 */
	private List<AppModelItem> getTestCycleExecutions(final String name, final long startTime, final long endTime) throws ServerSideException {

		Map<Long, AppModelItem> executedTestCycles = new HashMap<Long, AppModelItem>();
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			ResultSet resultSet = createFetchTestCycleExecutionsStatement(connection, name, startTime, endTime).executeQuery();

			while (resultSet.next()) {
				Long parentId = resultSet.getLong("parent_id");
				if (resultSet.wasNull()) {
					parentId = null;
				}
				Long testCycleId = resultSet.getLong("test_cycle_id");
				String testCycleName = resultSet.getString("test_cycle_name");

				AppModelItem testCycle = executedTestCycles.get(testCycleId);
				if (testCycle == null) {
					testCycle = new AppModelItem(AppModelItemType.TEST_CYCLE, testCycleName, testCycleId.toString(), parentId);
					executedTestCycles.put(testCycleId, testCycle);
				}

				testCycle.addExecution(getExecutionInstanceFrom(resultSet));
			}

		} catch (SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst getting test cycle executions", e);
			throw new ServerSideSQLException(NLSResources.getInstance().get("abstractResultsService_errorExecutionsForTestCycle", name), e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {}
			}
		}

		return new ArrayList<AppModelItem>(executedTestCycles.values());
	}

	/**
	 * Reads the column aliases shared by all four search queries, so each query must keep these
	 * alias names. For stub roots there is no root suite or scenario, so id 0 and nulls are used.
	 * Otherwise the columns are read as they are, and getLong gives 0 where the left join found
	 * nothing.
	 */
	private Execution getExecutionInstanceFrom(final ResultSet resultSet) throws SQLException {

		String rootType = resultSet.getString("root_type");
		long rootSuiteId;
		String rootSuiteName;
		String scenarioName;

		// Both stub type identifiers are listed as the stub search query spells them.
		if ("stub_resource".equals(rootType) || "datbase_stub_resource".equals(rootType)) {
				rootSuiteId = 0;
				rootSuiteName = null;
				scenarioName = null;
		} else {
			rootSuiteId = resultSet.getLong("root_execution_id");
			rootSuiteName = resultSet.getString("root_suite");
			scenarioName = resultSet.getString("parent_scenario");
		}

		// A NULL test_cycle_execution_id from the left join also becomes 0 here, because getLong
		// maps SQL NULL to 0.
		return new Execution(resultSet.getLong("execution_id"),
			resultSet.getLong("test_cycle_execution_id"),
			rootSuiteId,
			resultSet.getString("test_cycle"),
			rootSuiteName,
			scenarioName,
			resultSet.getString("environment"),
			resultSet.getLong("start_time"),
			resultSet.getLong("end_time"),
			ExecutionStatus.resolve(resultSet.getString("status")),
			resultSet.getString("label"));
	}

	/**
	 * Lazily builds the pool once and hands the same instance to every caller. Synchronization
	 * stops two threads from each building a pool. Runtime failures from pool setup are wrapped so
	 * callers only see ServerSideException.
	 */
	protected final synchronized DataSource getDataSource() throws ServerSideException {
		if (dataSource == null) {
			try {
				dataSource = createDataSource(databaseDriver, databaseURLString, databaseUserString, databasePassword);
			}
			catch (RuntimeException e) {
				throw new ServerSideException(e);
			}
		}
		return dataSource;
	}

	/**
	 * Overridable factory for the pool; the default is a Hikari pool with driver, URL, user and
	 * decrypted password.
	 */
	protected DataSource createDataSource(final String databaseDriver, final String databaseURLString, final String databaseUserString, final Password databasePassword) {
		HikariDataSource dataSource = new HikariDataSource();
		dataSource.setDriverClassName(databaseDriver);
		dataSource.setJdbcUrl(databaseURLString);
		dataSource.setUsername(databaseUserString);
		dataSource.setPassword(databasePassword.getPassword());
		return dataSource;
	}

	/**
	 * Opens one connection, lets the subclass build the whole record hierarchy through
	 * fetchExecutionRecords on that connection, and wraps the root. The connection is closed when
	 * the method returns, so the subclass must not keep it.
	 */
	@Override
	public ExecutionRecordTree getExecutionRecordTree(final long executionId) throws ServerSideException {

		Connection connection = null;
		try {
			connection = getDataSource().getConnection();

			ExecutionRecord rootExecutionRecord = fetchExecutionRecords(executionId, connection);
			ExecutionRecordTree executionRecordTree = new ExecutionRecordTree(rootExecutionRecord);

			return executionRecordTree;

		} catch (SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst populating ExecutionRecord children", e);
			throw new ServerSideSQLException(NLSResources.getInstance().get("abstractResultsService_errorExecutionRecords"), e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {}
			}
		}
	}

	/**
	 * Returns the highest execution id among runs of the same app model item that started before
	 * the given execution, or null when there is none.
	 */
	@Override
	public Long getPreviousExecution(final long executionId) throws ServerSideException {

		Connection connection = null;
		try {
			connection = getDataSource().getConnection();

			ResultSet resultSet = createFetchPreviousExecutionStatement(connection, executionId).executeQuery();
			if (resultSet.next()) {
				// Column 1 is the max() aggregate; an aggregate query still returns one row, which
				// is why the null case is carried by wasNull.
				long previousId = resultSet.getLong(1);
				// max() yields NULL when there is no earlier execution
				return resultSet.wasNull() ? null : previousId;
			} else {
				return null;
			}

		} catch (SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst fetching previous execution", e);
			throw new ServerSideSQLException(NLSResources.getInstance().get("abstractResultsService_errorPreviousExecution"), e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {}
			}
		}
	}

	/**
	 * Mirror of getPreviousExecution: the smallest execution id among runs of the same item that
	 * started later, or null.
	 */
	@Override
	public Long getNextExecution(final long executionId) throws ServerSideException {

		Connection connection = null;
		try {
			connection = getDataSource().getConnection();

			ResultSet resultSet = createFetchNextExecutionStatement(connection, executionId).executeQuery();
			if (resultSet.next()) {
				long nextId = resultSet.getLong(1);
				// min() yields NULL when there is no later execution
				return resultSet.wasNull() ? null : nextId;
			} else {
				return null;
			}

		} catch (SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst fetching next execution", e);
			throw new ServerSideSQLException(NLSResources.getInstance().get("abstractResultsService_errorNextExecution"), e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {}
			}
		}
	}

	/**
	 * Subclasses build the record tree here with their own queries, on the connection that
	 * getExecutionRecordTree opens and later closes.
	 */
	protected abstract ExecutionRecord fetchExecutionRecords(long executionId, Connection connection) throws SQLException;

	/**
	 * Test and stub records differ only in their Type; both read name and id from columns 12 and
	 * 13.
	 */
	protected ExecutionRecord createTestExecutionRecord(final ResultSet resultSet) throws SQLException {
		return createTestExecutionRecord(resultSet, false);
	}

	protected ExecutionRecord createStubExecutionRecord(final ResultSet resultSet) throws SQLException {
		return createTestExecutionRecord(resultSet, true);
	}

	/**
	 * Relies on column positions, so a subclass query must put the entity name at column 12 and
	 * its executable entity id at column 13.
	 */
	private ExecutionRecord createTestExecutionRecord(final ResultSet resultSet, final boolean isStub) throws SQLException {

		Type type = (isStub) ? Type.STUB : Type.TEST;
		String name = resultSet.getString(12);
		String executableEntityId = resultSet.getString(13);

		ExecutionRecord executionRecord = createExecutionRecord(type, name, executableEntityId, resultSet);

		return executionRecord;
	}

	/**
	 * The path passed in stands as the record name; the entity id is read positionally from column
	 * 13.
	 */
	protected ExecutionRecord createSuiteExecutionRecord(final ResultSet resultSet, final String path) throws SQLException {
		String executableEntityId = resultSet.getString(13);
		return createExecutionRecord(Type.TEST_SUITE, path, executableEntityId, resultSet);
	}

	/**
	 * Scenario rows carry their name and entity id at columns 10 and 11, not at 12 and 13.
	 */
	protected ExecutionRecord createScenarioExecutionRecord(final ResultSet resultSet) throws SQLException {
		String name = resultSet.getString(10);
		String executableEntityId = resultSet.getString(11);
		return createExecutionRecord(Type.SCENARIO, name, executableEntityId, resultSet);
	}

	/**
	 * Picks the record kind from the row in a fixed order: the type column for tests and stubs,
	 * then a non-null path at column 12 for suites, then a non-null column 14 for test cycles, and
	 * finally scenario. A subclass query must leave the unused positional columns NULL, or a later
	 * case is hidden by an earlier one.
	 */
	protected ExecutionRecord createExecutionRecordFrom(final ResultSet resultSet) throws SQLException {

		String type = resultSet.getString("type");

		// Is it a test or a stub?
		if ("test_resource".equals(type)) {
			return createTestExecutionRecord(resultSet);
		}
		// Both stub type identifiers map to a stub record, matching the stub search query.
		if ("stub_resource".equals(type) || "datbase_stub_resource".equals(type)) {
			return createStubExecutionRecord(resultSet);
		}

		// Must be a suite then.
		String path = resultSet.getString(12);
		// For a suite row, a suite record is made and the row's scenario record is added to its
		// children.
		if (path != null) {
			ExecutionRecord executionRecord = createSuiteExecutionRecord(resultSet, path);
			ExecutionRecord scenarioExecutionRecord = createScenarioExecutionRecord(resultSet);
			executionRecord.addToChildren(scenarioExecutionRecord);
			return scenarioExecutionRecord;
		}

		// Must be a test cycle?
		String testCycle = resultSet.getString(14);
		if (testCycle != null) {
			// Test cycles get the fixed name "Test Cycle" and take their entity id from column 15.
			return createExecutionRecord(Type.TEST_CYCLE, "Test Cycle", resultSet.getString(15), resultSet);
		}

		// It must be a suite scenario
		return createExecutionRecord(Type.SCENARIO, resultSet.getString(10), resultSet.getString(11), resultSet);
	}

	/**
	 * Common tail for every record kind: id, iteration and failure counts, times and status are
	 * read by column name, so every subclass query must also alias these columns.
	 */
	protected ExecutionRecord createExecutionRecord(final Type type, final String name, final String executableEntityId, final ResultSet resultSet) throws SQLException {

		return new ExecutionRecord(type, name, executableEntityId,
				resultSet.getLong("id"),
				resultSet.getInt("total_iterations"),
				resultSet.getInt("failed_count"),
				resultSet.getLong("start_time"),
				resultSet.getLong("end_time"),
				resultSet.getString("status"));
	}

	/**
	 * Subclasses provide the report generator. Each report call builds a new one bound to the
	 * shared pool and to the target reports directory.
	 */
	protected abstract ResultsSource createResultsSource(DataSource dataSource, final File reportsDir);

	/**
	 * Makes sure the directory exists, then asks the results source to write the scenario reports.
	 * A ServerSideException, including a pool creation failure, is logged and swallowed, so
	 * callers get no signal that generation failed.
	 */
	@Override
	public void generateScenarioReportsIfNeeded(final long executionId, final Locale locale) {

		File reportsDir = getScenarioReportsDir(executionId);
		if (!reportsDir.exists()) {
			reportsDir.mkdirs();
		}

		try {
			createResultsSource(getDataSource(), reportsDir).generateScenarioReports(executionId, locale);
		} catch (ServerSideException e) {
			// log the error and carry on
			log.log(Level.WARNING, "Caught an exception whilst generating scenario reports", e);
		}
	}

	/**
	 * Prefers the finished localised report and falls back to the running file name. The returned
	 * file may still not exist if neither has been written.
	 */
	@Override
	public File getScenarioReport(final long executionId, final Report report, final Locale locale) {

		File reportsDir = getScenarioReportsDir(executionId);
		File reportFile = new File(reportsDir, report.getLocalisedFilename(locale));
		if (!reportFile.exists()) {
			// Try the running file
			reportFile = new File(reportsDir, report.getLocalisedRunningFilename(locale));
		}
		return reportFile;
	}

	/**
	 * For example, execution 42 maps to documentRoot/scenario-executions/42/reports.
	 */
	private File getScenarioReportsDir(final long executionId) {

		return new File(documentRoot, "scenario-executions/" + executionId + "/reports");
	}

	/**
	 * Same flow as the scenario variant, writing test reports under the test-executions tree.
	 */
	@Override
	public void generateTestReportsIfNeeded(final long executionId, final Locale locale) {

		File reportsDir = getTestReportsDir(executionId);
		if (!reportsDir.exists()) {
			reportsDir.mkdirs();
		}

		try {
			createResultsSource(getDataSource(), reportsDir).generateTestReports(executionId, locale);
		} catch (ServerSideException e) {
			// log the error and carry on
			log.log(Level.WARNING, "Caught an exception whilst generating test reports", e);
		}
	}

	/**
	 * Same fallback from finished to running file as getScenarioReport, in the test reports
	 * directory.
	 */
	@Override
	public File getTestReport(final long executionId, final Report report, final Locale locale) {

		File reportsDir = getTestReportsDir(executionId);
		File reportFile = new File(reportsDir, report.getLocalisedFilename(locale));
		if (!reportFile.exists()) {
			// Try the running file
			reportFile = new File(reportsDir, report.getLocalisedRunningFilename(locale));
		}
		return reportFile;
	}

	/**
	 * For example, execution 42 maps to documentRoot/test-executions/42/reports.
	 */
	private File getTestReportsDir(final long executionId) {

		return new File(documentRoot, "test-executions/" + executionId + "/reports");
	}

	/**
	 * Resolves a path beneath documentRoot and rejects it if its canonical form leaves that
	 * directory. For example, with root /r, "a/b.html" gives /r/a/b.html and is returned, while
	 * "../x" becomes /x and raises IllegalArgumentException.
	 */
	@Override
	public File getResource(final String path) {

		File base = new File(documentRoot, "");
		File resource = new File(documentRoot, path);
		try {
			// Canonical paths resolve ".." segments and symbolic links before the comparison, so
			// the check works on where the file really is.
			String basePath = base.getCanonicalPath();
			String resourcePath = resource.getCanonicalPath();
			// The trailing separator keeps a sibling such as /r2 from passing a plain prefix test
			// against /r.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!resourcePath.equals(basePath) && !resourcePath.startsWith(prefix)) {
				throw new IllegalArgumentException("Resource path is outside the document root: " + path);
			}
		} catch (IOException e) {
			// A path that cannot be canonicalised is rejected the same way, so callers only need
			// to handle IllegalArgumentException.
			throw new IllegalArgumentException("Unable to resolve resource path: " + path, e);
		}
		return resource;
	}

	/**
	 * Subclass hook for the query that lists child records of a given record id.
	 */
	protected abstract PreparedStatement createFetchChildrenStatement(Connection connection, long id) throws SQLException;

	private PreparedStatement createFetchAppModelItemStatement(final Connection connection, final Long id) throws SQLException {

		// Joins the item to its type to return parent_id, the type's unique id and the display
		// name that fetchAppModelItem reads by alias.
		PreparedStatement statement = connection.prepareStatement("SELECT ami.parent_id parent_id, amt.uniqueid type, ami.display name" +
			" FROM appmodelitem ami, appmodeltype amt" +
			" WHERE ami.id = ?" +
			" AND ami.appmodeltype_id = amt.id");

		statement.setLong(1, id);
		return statement;
	}

	/**
	 * Finds suite executions whose suite name contains the search text, ignoring case, and that
	 * started in the half-open window from startTime up to but not including endTime. The left
	 * joins add the root suite, parent scenario, test cycle and label when they exist and leave
	 * NULLs otherwise, so a suite run with none of them is still returned.
	 */
	private PreparedStatement createFetchSuiteExecutionsStatement(final Connection connection, final String name, final long startTime, final long endTime) throws SQLException {

		PreparedStatement statement = connection.prepareStatement("SELECT ami.parent_id parent_id, ami.id suite_id, ami.display suite_name,"
			+ " tc.display test_cycle, tc.execution_id test_cycle_execution_id, rami.display root_suite,"
			+ " e.root_id root_execution_id, ramt.uniqueid root_type, psc.display parent_scenario,"
			+ " eami.display environment, e.id execution_id, e.start_time, e.end_time, s.display status, l.label"
			+ " FROM appmodelitem ami, appmodeltype amt, suite_execution sue, appmodelitem eami, status s, execution e"
			+ " LEFT JOIN suite_execution rsue ON rsue.execution_id = e.root_id"
			+ " LEFT JOIN appmodelitem rami ON rami.id = rsue.appmodelitem_id"
			+ " LEFT JOIN appmodeltype ramt ON rami.appmodeltype_id = ramt.id"
			+ " LEFT JOIN scenario_execution psce ON psce.execution_id = e.parent_id"
			+ " LEFT JOIN scenario psc ON psc.id = psce.scenario_id"
			+ " LEFT JOIN execution_label l ON e.id = l.execution_id"
			+ " LEFT JOIN execution re ON e.root_id = re.id"
			+ " LEFT JOIN test_cycle tc ON (tc.execution_id = e.root_id OR tc.execution_id = re.root_id)"
			+ " WHERE ami.appmodeltype_id = amt.id"
			+ " AND amt.uniqueid = \'test_suite_resource\'"
			+ " AND UPPER(ami.display) like ?"
			+ " AND e.start_time >= ?"
			+ " AND e.start_time < ?"
			+ " AND ami.id = sue.appmodelitem_id"
			+ " AND sue.execution_id = e.id"
			+ " AND eami.id = e.environment"
			+ " AND s.id = e.status_id"
			+ " ORDER BY e.start_time, e.end_time");

		// Both sides are uppercased and wrapped in %, so "login" becomes "%LOGIN%" and matches
		// "UserLogin". The name must not be null, because toUpperCase is called on it.
		statement.setString(1, "%" + name.toUpperCase() + "%");
		statement.setLong(2, startTime);
		statement.setLong(3, endTime);

		return statement;
	}

	/**
	 * Same column set and window as the suite query, but matches test_resource items linked
	 * through detail_execution instead of suite_execution.
	 */
	private PreparedStatement createFetchTestExecutionsStatement(final Connection connection, final String name, final long startTime, final long endTime) throws SQLException {

		PreparedStatement statement = connection.prepareStatement("SELECT ami.parent_id parent_id, ami.id test_id, ami.display test_name,"
				+ " tc.display test_cycle, tc.execution_id test_cycle_execution_id, rami.display root_suite,"
				+ " e.root_id root_execution_id, ramt.uniqueid root_type, psc.display parent_scenario,"
				+ " eami.display environment, e.id execution_id, e.start_time, e.end_time, s.display status, l.label"
				+ " FROM appmodelitem ami, appmodeltype amt, detail_execution de, appmodelitem eami, status s, execution e"
				+ " LEFT JOIN execution_label l ON e.id = l.execution_id"
				+ " LEFT JOIN execution re ON e.root_id = re.id"
				+ " LEFT JOIN test_cycle tc ON (tc.execution_id = e.root_id OR tc.execution_id = re.root_id)"
				+ " LEFT JOIN suite_execution rsue ON rsue.execution_id = e.root_id"
				+ " LEFT JOIN appmodelitem rami ON rami.id = rsue.appmodelitem_id"
				+ " LEFT JOIN appmodeltype ramt ON rami.appmodeltype_id = ramt.id"
				+ " LEFT JOIN scenario_execution psce ON psce.execution_id = e.parent_id"
				+ " LEFT JOIN scenario psc ON psc.id = psce.scenario_id"
				+ " WHERE ami.appmodeltype_id = amt.id"
				+ " AND amt.uniqueid = \'test_resource\'"
				+ " AND UPPER(ami.display) like ?"
				+ " AND e.start_time >= ?"
				+ " AND e.start_time < ?"
				+ " AND ami.id = de.appmodelitem_id"
				+ " AND de.execution_id = e.id"
				+ " AND eami.id = e.environment"
				+ " AND s.id = e.status_id"
				+ " ORDER BY e.start_time, e.end_time");

		// Same contains-match and time window binding as the suite query.
		statement.setString(1, "%" + name.toUpperCase() + "%");
		statement.setLong(2, startTime);
		statement.setLong(3, endTime);

		return statement;
	}

	/**
	 * Like the test query, but accepts either stub type identifier.
	 */
	private PreparedStatement createFetchStubExecutionsStatement(final Connection connection, final String name, final long startTime, final long endTime) throws SQLException {

		PreparedStatement statement = connection.prepareStatement("SELECT ami.parent_id parent_id, ami.id stub_id, ami.display stub_name,"
				+ " tc.display test_cycle, tc.execution_id test_cycle_execution_id, rami.display root_suite,"
				+ " e.root_id root_execution_id, ramt.uniqueid root_type, psc.display parent_scenario,"
				+ " eami.display environment, e.id execution_id, e.start_time, e.end_time, s.display status, l.label"
				+ " FROM appmodelitem ami, appmodeltype amt, detail_execution de, appmodelitem eami, status s, execution e"
				+ " LEFT JOIN execution_label l ON e.id = l.execution_id"
				+ " LEFT JOIN execution re ON e.root_id = re.id"
				+ " LEFT JOIN test_cycle tc ON (tc.execution_id = e.root_id OR tc.execution_id = re.root_id)"
				+ " LEFT JOIN suite_execution rsue ON rsue.execution_id = e.root_id"
				+ " LEFT JOIN appmodelitem rami ON rami.id = rsue.appmodelitem_id"
				+ " LEFT JOIN appmodeltype ramt ON rami.appmodeltype_id = ramt.id"
				+ " LEFT JOIN scenario_execution psce ON psce.execution_id = e.parent_id"
				+ " LEFT JOIN scenario psc ON psc.id = psce.scenario_id"
				+ " WHERE ami.appmodeltype_id = amt.id"
				+ " AND (amt.uniqueid = \'stub_resource\'"
				+ " OR amt.uniqueid = \'datbase_stub_resource\')"
				+ " AND UPPER(ami.display) like ?"
				+ " AND e.start_time >= ?"
				+ " AND e.start_time < ?"
				+ " AND ami.id = de.appmodelitem_id"
				+ " AND de.execution_id = e.id"
				+ " AND eami.id = e.environment"
				+ " AND s.id = e.status_id"
				+ " ORDER BY e.start_time, e.end_time");

		// Same contains-match and time window binding as the other search queries.
		statement.setString(1, "%" + name.toUpperCase() + "%");
		statement.setLong(2, startTime);
		statement.setLong(3, endTime);

		return statement;
	}

	/**
	 * Protected so subclasses can replace it. It selects NULL for the columns a test cycle does
	 * not have, so it keeps the alias set that getExecutionInstanceFrom reads. Status and
	 * environment are left joins here, so a cycle execution without them is still returned.
	 */
	protected PreparedStatement createFetchTestCycleExecutionsStatement(final Connection connection, final String name, final long startTime, final long endTime) throws SQLException {

		PreparedStatement statement = connection.prepareStatement("SELECT null parent_id, tc.id test_cycle_id, tc.display test_cycle_name,"
			+ " null test_cycle, null test_cycle_execution_id, null root_suite,"
			+ " e.root_id root_execution_id, null root_type, null parent_scenario,"
			+ " eami.display environment, e.id execution_id, e.start_time, e.end_time, s.display status, l.label"
			+ " FROM test_cycle tc, execution e"
			+ " LEFT JOIN execution_label l ON e.id = l.execution_id"
			+ " LEFT JOIN status s ON s.id = e.status_id"
			+ " LEFT JOIN appmodelitem eami ON eami.id = e.environment"
			+ " WHERE UPPER(tc.display) like ?"
			+ " AND e.start_time >= ?"
			+ " AND e.start_time < ?"
			+ " AND tc.execution_id = e.id"
			+ " ORDER BY e.start_time, e.end_time");

		// Name and time window bind exactly as in the other search queries.
		statement.setString(1, "%" + name.toUpperCase() + "%");
		statement.setLong(2, startTime);
		statement.setLong(3, endTime);

		return statement;
	}

	/**
	 * The subquery finds the given execution's start time and app model item, taken through either
	 * detail_execution or suite_execution. The outer query keeps executions of that same item with
	 * an earlier start and takes the largest id, which need not be the latest-started one.
	 */
	private PreparedStatement createFetchPreviousExecutionStatement(final Connection connection, final long executionId) throws SQLException {

		PreparedStatement statement = connection.prepareStatement(
				"SELECT max(pe.id)" +
					" FROM execution pe" +
					" LEFT JOIN detail_execution pde ON pe.id = pde.execution_id" +
					" LEFT JOIN suite_execution pse ON pe.id = pse.execution_id" +
					" LEFT JOIN appmodelitem pami ON pami.id = pde.appmodelitem_id OR pami.id = pse.appmodelitem_id" +
					" LEFT JOIN (SELECT e.start_time, ami.id" +
					" FROM execution e" +
					" LEFT JOIN detail_execution de ON e.id = de.execution_id" +
					" LEFT JOIN suite_execution se ON e.id = se.execution_id" +
					" LEFT JOIN appmodelitem ami ON ami.id = de.appmodelitem_id OR ami.id = se.appmodelitem_id" +
					" WHERE e.id = ?) amie ON pami.id = amie.id" +
					" WHERE pe.start_time < amie.start_time");

		statement.setLong(1, executionId);

		return statement;
	}

	/**
	 * Same shape as the previous-execution query, keeping later starts and taking the smallest id.
	 */
	private PreparedStatement createFetchNextExecutionStatement(final Connection connection, final long executionId) throws SQLException {

		PreparedStatement statement = connection.prepareStatement(
				"SELECT min(pe.id)" +
					" FROM execution pe" +
					" LEFT JOIN detail_execution pde ON pe.id = pde.execution_id" +
					" LEFT JOIN suite_execution pse ON pe.id = pse.execution_id" +
					" LEFT JOIN appmodelitem pami ON pami.id = pde.appmodelitem_id OR pami.id = pse.appmodelitem_id" +
					" LEFT JOIN (SELECT e.start_time, ami.id" +
					" FROM execution e" +
					" LEFT JOIN detail_execution de ON e.id = de.execution_id" +
					" LEFT JOIN suite_execution se ON e.id = se.execution_id" +
					" LEFT JOIN appmodelitem ami ON ami.id = de.appmodelitem_id OR ami.id = se.appmodelitem_id" +
					" WHERE e.id = ?) amie ON pami.id = amie.id" +
					" WHERE pe.start_time > amie.start_time");

		statement.setLong(1, executionId);

		return statement;
	}
}
