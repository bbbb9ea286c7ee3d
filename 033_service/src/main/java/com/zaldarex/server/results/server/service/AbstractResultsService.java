package com.zaldarex.server.results.server.service;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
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
import com.zaldarex.server.results.shared.datamodel.ResultsSearchType;
import com.zaldarex.server.results.shared.datamodel.WireAppModelItem.AppModelItemType;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * This is an implementation of ResultsService that is able to get results data
 * from a single data source.
 */
public abstract class AbstractResultsService implements ResultsService {

	private static final Logger log = Logger.getLogger(AbstractResultsService.class.getName());
	private final String databaseDriver;
	private final String databaseURLString;
	private final String databaseUserString;
	private final Password databasePassword;
	private final File documentRoot; // Where we store reports etc
	private BasicDataSource dataSource;

	/**
	 * Constructor.
	 * 
	 * @param provider
	 *            the provider for the reporting database.
	 * @param databaseDescriptor
	 *            the descriptor of the reporting database.
	 * @param resultsDir
	 *            the directory where results data files (eg reports, logs) are
	 *            located.
	 * @throws UnknownAlgorithmException
	 * @throws InvalidPasswordException
	 */
	public AbstractResultsService(final DatabaseDescriptor.Provider provider, final DatabaseDescriptor databaseDescriptor,
			final File resultsDir) throws UnknownAlgorithmException, InvalidPasswordException {
		this.databaseDriver = provider.getDriverClass();
		this.databaseURLString = databaseDescriptor.getUrl();
		this.databaseUserString = databaseDescriptor.getUsername();
		// The descriptor holds the password in encrypted form. Building the Password here lets a
		// bad password or unknown algorithm fail the constructor rather than the first query.
		this.databasePassword = new Password(databaseDescriptor.getEncryptedPassword());
		this.documentRoot = resultsDir;
	}

	@Override
	public AppModelTree getAppModelTree(final long start, final long end, final ResultsSearchType type,
			final String searchString) throws ServerSideException {

		List<AppModelItem> items = null;
		// Each ResultsSearchType is handled by its own case here; a type without a case leaves
		// items null when it is passed on.
		switch (type){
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
		
		final List<AppModelItem> rootItems = new ArrayList<AppModelItem>();
		final Map<Long, AppModelItem> allParents = new HashMap<Long, AppModelItem>();
		// The parents of all of the items are needed in order to construct a tree.
		// Go up the tree until all parents are found...
		fetchRootItems(items, allParents, rootItems);
		
		// Only root items are passed in; the matched items and their executions are reached
		// through each root's children.
		return new AppModelTree(rootItems);
	}

	/*
	 * This method takes a list of parent items (initially it is the list of items themselves).
	 * For each of the items it checks if there is a parent. If there is no parent, it is added to rootItems.
	 * If there is a parent, then the parent is added to the list. In order to avoid fetching
	 * the same app model item again and again, the parent is added to the map all so that it can
	 * be found if needed (this is not perfect as it doesnt handle all duplicates but it is good enough).
	 * Once the current list of items has been processed, then if the parent list is not empty we repeat
	 * until no more parents are found.
	 */
	private void fetchRootItems(final List<AppModelItem> items, final Map<Long, AppModelItem> allParents,
			final List<AppModelItem> rootItems) throws ServerSideException {

		final List<AppModelItem> parents = new ArrayList<AppModelItem>();
		// Each call handles one generation: the items given plus the parents found for them. The
		// map is shared across all levels, so a parent is fetched and queued at most once, however
		// many children point to it.
		for (final AppModelItem item : items) {
			final Long parentId = item.getParentId();
			if (parentId == null) {
				rootItems.add(item);
			} else {
				// First check if we have retrieved the parent already...
				AppModelItem parent = allParents.get(parentId);
				if (parent == null) {
					// We dont have the parent yet so we need to retrieve it...
					parent = fetchAppModelItem(parentId);
					// The fetched parent is stored before it is queued, so siblings later in the
					// same list find it in the map.
					allParents.put(parentId, parent); // Save it for later
					parents.add(parent);	// This will be processed below
				}
				// The child is attached even when the parent came from the map, so every sibling
				// ends up under the same parent instance.
				parent.addChild(item);
			}
		}

		// Now go get the parents of the parents...
		if (!parents.isEmpty()) {
			// The recursion stops at the first level that finds no new parents, so its depth
			// equals the depth of the tallest branch.
			fetchRootItems(parents, allParents, rootItems);
		}
	}

	/*
	 * Retrieve the AppModelItem with the specified ID.
	 */
	private AppModelItem fetchAppModelItem(final Long id) throws ServerSideException {

		AppModelItem item = null;
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			final PreparedStatement statement = createFetchAppModelItemStatement(connection, id);
			final ResultSet resultSet = statement.executeQuery();
			// There should be only one but just in case...
			if (resultSet.next()) {
				// Create the item from this first one...
				final String name = resultSet.getString("name");
				Long parentId = resultSet.getLong("parent_id");
				AppModelItemType type;
				// getLong returns 0 for SQL NULL, so wasNull has to be checked straight after
				// reading parent_id and before any other column is read. An item without a parent
				// is always typed PROJECT, whatever its stored type, so it becomes a root.
				if (resultSet.wasNull()) {
					// This item has no parent
					parentId = null;
					// Make sure that it goes at the root
					type = AppModelItemType.PROJECT;
				} else {
					// For items with a parent, the type comes from the uniqueid of the joined
					// appmodeltype row.
					type = AppModelItemType.lookup(resultSet.getString("type"));
				}
					item = new AppModelItem(type, name, id.toString(), parentId);
			}
		} catch (final SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst getting suite executions", e);
			throw new ServerSideSQLException("An error occurred whilst fetching app model item" + id, e);
		} finally {
			if (connection != null) {
				try {
					// Closing returns the connection to the pool. A failure while closing is
					// dropped so that it cannot replace the result or the exception already being
					// thrown.
					connection.close();
				} catch (final SQLException ignore) {
					// Ignore.
				}
			}
		}

		return item;
	}

	/*
	 * Get the list of executions for suites that match a search string that
	 * occurred between the specified start time and end time.
	 */
	private List<AppModelItem> getSuiteExecutions(final String name, final long startTime, final long endTime) throws ServerSideException {

		// The query returns one row per execution, and more than one row per execution when a
		// label join matches several times. Keying by suite id merges all of those rows into one
		// item. Executions are added in the query's start-time order, but the order of items in
		// the returned list follows the HashMap, not the query.
		final Map<Long, AppModelItem> executedSuites = new HashMap<Long, AppModelItem>();
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			final PreparedStatement statement = createFetchSuiteExecutionsStatement(connection, name, startTime,
					endTime);
			final ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				final Long parentId = resultSet.getLong("parent_id");
				final Long suiteId = resultSet.getLong("suite_id");
				final String suiteName = resultSet.getString("suite_name");
				// We are accumulating executions for each suite, so we can
				// just
				// go through the results and use the
				// suite id to figure out which one to add the execution to.
				AppModelItem suite = executedSuites.get(suiteId);
				if (suite == null) {
					// The item is built from the first row seen for this suite, so parent_id and
					// suite_name from later rows are not used.
					suite = new AppModelItem(AppModelItemType.SUITE, suiteName, suiteId.toString(), parentId);
					executedSuites.put(suiteId, suite);
				}
				suite.addExecution(getExecutionInstanceFrom(resultSet));
			}
		} catch (final SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst getting suite executions", e);
			throw new ServerSideSQLException("An error occurred whilst fetching executions for suite " + name, e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (final SQLException ignore) {
					// Ignore.
				}
			}
		}

		return new ArrayList<AppModelItem>(executedSuites.values());
	}

	/*
	 * Get the list of executions for tests that match a search string that
	 * occurred between the specified start time and end time.
	 */
	private List<AppModelItem> getTestExecutions(final String name, final long startTime, final long endTime) throws ServerSideException {

		final Map<Long, AppModelItem> executedTests = new HashMap<Long, AppModelItem>();
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			final PreparedStatement statement = createFetchTestExecutionsStatement(connection, name, startTime,
					endTime);
			final ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				final Long parentId = resultSet.getLong("parent_id");
				final Long testId = resultSet.getLong("test_id");
				final String testName = resultSet.getString("test_name");
				// We are accumulating executions for each test, so we can just
				// go through the results and use the
				// test id to figure out which one to add the execution to.
				AppModelItem test = executedTests.get(testId);
				if (test == null) {
					test = new AppModelItem(AppModelItemType.TEST, testName, testId.toString(), parentId);
					executedTests.put(testId, test);
				}
				test.addExecution(getExecutionInstanceFrom(resultSet));
			}
		} catch (final SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst getting test executions", e);
			throw new ServerSideSQLException("An error occurred whilst fetching executions for test " + name, e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (final SQLException ignore) {
					// Ignore.
				}
			}
		}

		return new ArrayList<AppModelItem>(executedTests.values());
	}
	
	/*
	 * Get the list of executions for stubs that match a search string that
	 * occurred between the specified start time and end time.
	 */
	private List<AppModelItem> getStubExecutions(final String name, final long startTime, final long endTime) throws ServerSideException {

		final Map<Long, AppModelItem> executedStubs = new HashMap<Long, AppModelItem>();
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			final PreparedStatement statement = createFetchStubExecutionsStatement(connection, name, startTime,
					endTime);
			final ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				final Long parentId = resultSet.getLong("parent_id");
				final Long stubId = resultSet.getLong("stub_id");
				final String stubName = resultSet.getString("stub_name");
				// We are accumulating executions for each stub, so we can just
				// go through the results and use the
				// stub id to figure out which one to add the execution to.
				AppModelItem stub = executedStubs.get(stubId);
				if (stub == null) {
					stub = new AppModelItem(AppModelItemType.STUB, stubName, stubId.toString(), parentId);
					executedStubs.put(stubId, stub);
				}
				stub.addExecution(getExecutionInstanceFrom(resultSet));
			}
		} catch (final SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst getting stub executions", e);
			throw new ServerSideSQLException("An error occurred whilst fetching executions for stub " + name, e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (final SQLException ignore) {
					// Ignore.
				}
			}
		}

		return new ArrayList<AppModelItem>(executedStubs.values());
	}	

	/*
	 * Get the list of executions for test cycles that match a search string
	 * that occurred between the specified start time and end time.
	 */
	private List<AppModelItem> getTestCycleExecutions(final String name, final long startTime, final long endTime) throws ServerSideException {

		final Map<Long, AppModelItem> executedTestCycles = new HashMap<Long, AppModelItem>();
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			final PreparedStatement statement = createFetchTestCycleExecutionsStatement(connection,
					name, startTime, endTime);
			final ResultSet resultSet = statement.executeQuery();
			while (resultSet.next()) {
				Long parentId = resultSet.getLong("parent_id");
				// The test cycle query selects a literal null parent_id, so this branch always
				// runs and every test cycle becomes a root item with no parent lookups.
				if (resultSet.wasNull()) {
					parentId = null;
				}
				final Long testCycleId = resultSet.getLong("test_cycle_id");
				final String testCycleName = resultSet.getString("test_cycle_name");
				// We are using the test cycle ID here, because we might have
				// more than one row from the
				// result set so we can just go through the results and add the
				// execution to the correct test cycle.
				AppModelItem testCycle = executedTestCycles.get(testCycleId);
				// We are accumulating executions for each test cycle, so we can just
				// go through the results and use the
				// test cycle id to figure out which one to add the execution to.
				if (testCycle == null) {
					// We have not seen this test cycle before in the result set, so create it...
					testCycle = new AppModelItem(AppModelItemType.TEST_CYCLE, testCycleName, testCycleId.toString(), parentId);
					executedTestCycles.put(testCycleId, testCycle);
				}
				testCycle.addExecution(getExecutionInstanceFrom(resultSet));
			}
		} catch (final SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst getting test cycle executions", e);
			throw new ServerSideSQLException("An error occurred whilst fetching executions for test cycle " + name, e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (final SQLException ignore) {
					// Ignore.
				}
			}
		}

		return new ArrayList<AppModelItem>(executedTestCycles.values());
	}

	/*
	 * Construct an execution instance from the specified result set.
	 */
	private Execution getExecutionInstanceFrom(final ResultSet resultSet) throws SQLException {

		// These column labels must match the aliases used in all four execution queries. Where a
		// query selects a literal null, getLong yields 0 and getString yields null.
		return new Execution(resultSet.getLong("execution_id"), resultSet.getLong("test_cycle_execution_id"),
				resultSet.getLong("root_execution_id"), resultSet.getString("test_cycle"),
				resultSet.getString("root_suite"), resultSet.getString("parent_scenario"),
				resultSet.getString("environment"), resultSet.getLong("start_time"),
				resultSet.getLong("end_time"), ExecutionStatus.resolve(resultSet.getString("status")), resultSet.getString("label"));
	}

	/**
	 * Get the data source for this service, creating it on first use.
	 * 
	 * @return the data source.
	 */
	protected synchronized DataSource getDataSource() {

		// The pool is created on the first call and reused after that. The settings captured in
		// the constructor are applied only at that point, and this is also the only place the
		// stored password is turned into plain text.
		if (dataSource == null) {
			dataSource = new BasicDataSource();
			dataSource.setDriverClassName(databaseDriver);
			dataSource.setUrl(databaseURLString);
			dataSource.setUsername(databaseUserString);
			dataSource.setPassword(databasePassword.getPassword());
		}

		return dataSource;
	}

	@Override
	public ExecutionRecordTree getExecutionRecordTree(final long executionId) throws ServerSideException {

		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			// The subclass builds the whole tree on this connection, which is closed as soon as
			// the method returns, so every row must be read before then.
			final ExecutionRecord rootExecutionRecord = fetchExecutionRecords(executionId, connection);
			final ExecutionRecordTree executionRecordTree = new ExecutionRecordTree(rootExecutionRecord);
			return executionRecordTree;
		} catch (final SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst populating ExecutionRecord children", e);
			throw new ServerSideSQLException("An error occurred whilst populating execution records", e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (final SQLException ignore) {
					// Ignore.
				}
			}
		}
	}

	@Override
	public Long getPreviousExecution(final long executionId) throws ServerSideException {

		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			final PreparedStatement statement = createFetchPreviousExecutionStatement(connection,
					executionId);
			final ResultSet resultSet = statement.executeQuery();
			if (resultSet.next()) {
				// The aggregate yields SQL NULL when there is no previous execution
				final long previousId = resultSet.getLong(1);
				if (!resultSet.wasNull()) {
					return previousId;
				}
			}
		} catch (final SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst fetching previous execution", e);
			throw new ServerSideSQLException("An error occurred whilst fetching previous execution", e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (final SQLException ignore) {
					// Ignore.
				}
			}
		}

		return null;
	}

	@Override
	public Long getNextExecution(final long executionId) throws ServerSideException {

		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			final PreparedStatement statement = createFetchNextExecutionStatement(connection,
					executionId);
			final ResultSet resultSet = statement.executeQuery();
			if (resultSet.next()) {
				// The aggregate yields SQL NULL when there is no next execution
				final long nextId = resultSet.getLong(1);
				if (!resultSet.wasNull()) {
					return nextId;
				}
			}
		} catch (final SQLException e) {
			log.log(Level.WARNING, "Caught an SQLException whilst fetching next execution", e);
			throw new ServerSideSQLException("An error occurred whilst fetching next execution", e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (final SQLException ignore) {
					// Ignore.
				}
			}
		}

		return null;
	}

	/**
	 * The method that is implemented by subclasses to retrieve the execution
	 * tree.
	 * 
	 * @param id
	 *            the ID of the execution which is the root of the tree.
	 * @param connection
	 *            a Connection that can be used to retrieve the data.
	 * 
	 * @return an ExecutionRecord that is the root of the execution tree.
	 */
	protected abstract ExecutionRecord fetchExecutionRecords(final long id, final Connection connection)
			throws SQLException;

	/**
	 * Create an ExecutionRecord for a test resource execution record using the
	 * supplied result set. This method assumes that the result set contains the
	 * appropriate information.
	 * 
	 * @param resultSet
	 *            the result set.
	 * @return the test ExecutionRecord.
	 * @throws SQLException
	 */
	protected ExecutionRecord createTestExecutionRecord(final ResultSet resultSet) throws SQLException {

		// Test and stub records are built from the same columns and differ only in their type.
		return createTestExecutionRecord(resultSet, false);
	}

	/**
	 * Create an ExecutionRecord for a stub resource execution record using the
	 * supplied result set. This method assumes that the result set contains the
	 * appropriate information.
	 * 
	 * @param resultSet
	 *            the result set.
	 * @return the stub ExecutionRecord.
	 * @throws SQLException
	 */
	protected ExecutionRecord createStubExecutionRecord(final ResultSet resultSet) throws SQLException {

		return createTestExecutionRecord(resultSet, true);
	}

	/*
	 * Create an ExecutionRecord for a test or stub (depending on the setting of
	 * isStub) resource execution. This method expects the result set to contain
	 * the appropriate data.
	 */
	private ExecutionRecord createTestExecutionRecord(final ResultSet resultSet, final boolean isStub)
			throws SQLException {

		// Columns are read by position, so the select lists in the subclass queries must keep this
		// order: 1 id, 3 and 4 start and end times, 6 total iterations, 8 failed count, 9 status,
		// and 12 and 13 the two constructor strings.
		final ExecutionRecord executionRecord = new ExecutionRecord(isStub ? Type.STUB : Type.TEST,
				resultSet.getString(12), resultSet.getString(13), resultSet.getLong(1));
		executionRecord.setTotalIterations(resultSet.getInt(6));
		executionRecord.setStatus(resultSet.getString(9));
		executionRecord.setFailedCount(resultSet.getInt(8));
		executionRecord.setStartTime(resultSet.getLong(3));
		executionRecord.setEndTime(resultSet.getLong(4));

		return executionRecord;
	}

	/**
	 * Create an ExecutionRecord for a test suite execution record. This method
	 * assumes that there is a valid entry in the result set.
	 * 
	 * @param resultSet
	 *            the result set that is assumed to have an entry.
	 * @param path
	 *            the path to the suite.
	 * @return an ExecutionRecord of type TEST_SUITE.
	 * @throws SQLException
	 */
	protected ExecutionRecord createSuiteExecutionRecord(final ResultSet resultSet, final String path)
			throws SQLException {

		return new ExecutionRecord(Type.TEST_SUITE, path, resultSet.getString(13), resultSet.getLong(1));
	}

	/**
	 * Create an ExecutionRecord for a scenario execution record. This method
	 * assumes that there is a valid entry in the result set.
	 * 
	 * @param resultSet
	 *            the result set that is assumed to have an entry.
	 * @return an ExecutionRecord of type SCENARIO.
	 * @throws SQLException
	 */
	protected ExecutionRecord createScenarioExecutionRecord(final ResultSet resultSet) throws SQLException {

		return new ExecutionRecord(Type.SCENARIO, resultSet.getString(10), resultSet.getString(11),
				resultSet.getLong(1));
	}

	/**
	 * Create an ExecutionRecord of the appropriate type for the current row in
	 * the result set.
	 * 
	 * @param resultSet
	 *            the result set.
	 * @return an ExecutionRecord of type TEST, STUB, TEST_CYCLE or SCENARIO.
	 * @throws SQLException
	 */
	protected ExecutionRecord createExecutionRecordFrom(final ResultSet resultSet) throws SQLException {

		final String type = resultSet.getString("type");
		// Test and stub resources are matched by the type column first. Every other row falls
		// through to the positional checks below, so the order of these tests matters.
		if ("test_resource".equals(type)) {
			return createTestExecutionRecord(resultSet);
		}
		if ("stub_resource".equals(type)) {
			return createStubExecutionRecord(resultSet);
		}

		// A non-null column 12 marks a row that carries a suite path. The scenario record is added
		// as a child of a suite record built from the same row, and the scenario record is the one
		// returned.
		final String path = resultSet.getString(12);
		if (path != null) {
			final ExecutionRecord executionRecord = createSuiteExecutionRecord(resultSet, path);
			final ExecutionRecord scenarioExecutionRecord = createScenarioExecutionRecord(resultSet);
			executionRecord.addToChildren(scenarioExecutionRecord);
			return scenarioExecutionRecord;
		}

		// A non-null column 14 marks a test cycle row. Its name is always "Test Cycle", and column
		// 15 supplies the second constructor value.
		if (resultSet.getString(14) != null) {
			return new ExecutionRecord(Type.TEST_CYCLE, "Test Cycle", resultSet.getString(15),
					resultSet.getLong(1));
		}

		// This fallback scenario takes its second value from column 11, as
		// createScenarioExecutionRecord does.
		return new ExecutionRecord(Type.SCENARIO, resultSet.getString(10), resultSet.getString(11),
				resultSet.getLong(1));
	}

	/**
	 * Create an instance of a ResultsSource for the service subclass.
	 * 
	 * @param dataSource
	 *            the data source.
	 * @param reportsDir
	 *            the directory where reports are to be located.
	 * 
	 * @return an instance of ResultsSource.
	 */
	protected abstract ResultsSource createResultsSource(DataSource dataSource, File reportsDir);

	@Override
	public void generateScenarioReportsIfNeeded(final long executionId) {

		final File reportsDir = getScenarioReportsDir(executionId);
		// The directory is created before the results source is asked to write reports into it.
		if (!reportsDir.exists()) {
			reportsDir.mkdirs();
		}

		createResultsSource(getDataSource(), reportsDir).generateScenarioReports(executionId);
	}

	@Override
	public File getScenarioReport(final long executionId, final Report report) {

		final File reportsDir = getScenarioReportsDir(executionId);
		// The final report file is preferred. The running filename is used only when the final
		// file is absent, and the returned file is not checked, so it may not exist.
		File reportFile = new File(reportsDir, report.getFilename());
		if (!reportFile.exists()) {
			reportFile = new File(reportsDir, report.getRunningFilename());
		}

		return reportFile;
	}

	private File getScenarioReportsDir(final long executionId) {

		final File reportsDir = new File(documentRoot, "scenario-executions/" + executionId + "/reports");

		return reportsDir;
	}

	@Override
	public void generateTestReportsIfNeeded(final long executionId) {

		final File reportsDir = getTestReportsDir(executionId);
		if (!reportsDir.exists()) {
			reportsDir.mkdirs();
		}

		createResultsSource(getDataSource(), reportsDir).generateTestReports(executionId);
	}

	@Override
	public File getTestReport(final long executionId, final Report report) {

		final File reportsDir = getTestReportsDir(executionId);
		File reportFile = new File(reportsDir, report.getFilename());
		if (!reportFile.exists()) {
			reportFile = new File(reportsDir, report.getRunningFilename());
		}

		return reportFile;
	}

	private File getTestReportsDir(final long executionId) {

		// Test reports use the same layout under test-executions, for example
		// test-executions/42/reports.
		final File reportsDir = new File(documentRoot, "test-executions/" + executionId + "/reports");

		return reportsDir;
	}

	@Override
	public File getResource(final String path) {

		final File resource = new File(documentRoot, path);
		try {
			// Both paths are made canonical so that ".." segments and symbolic links are resolved
			// before comparing. With a document root of /data/results, the path "../etc/x"
			// resolves to /data/etc/x and is rejected. With no document root, the current working
			// directory serves as the base.
			final String basePath = (documentRoot == null ? new File("") : documentRoot).getCanonicalPath();
			final String resourcePath = resource.getCanonicalPath();
			// A trailing separator is added before the prefix test so that a sibling such as
			// /data/results2 is not treated as lying under /data/results.
			final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			// The root itself is accepted as well as anything below it; every other resolved path
			// ends the call with an exception instead of a file.
			if (!resourcePath.equals(basePath) && !resourcePath.startsWith(basePrefix)) {
				throw new IllegalArgumentException("Resource path is outside the document root: " + path);
			}
		} catch (final IOException e) {
			// Canonicalisation can fail with an I/O error, and that is reported the same way as an
			// out-of-root path, so callers only need to handle IllegalArgumentException.
			throw new IllegalArgumentException("Unable to resolve resource path: " + path, e);
		}

		return resource;
	}

	protected abstract PreparedStatement createFetchChildrenStatement(Connection connection, long parentId)
			throws SQLException;

	private PreparedStatement createFetchAppModelItemStatement(final Connection connection, final Long id)
			throws SQLException {

		final PreparedStatement statement = connection
				.prepareStatement("SELECT ami.parent_id parent_id, amt.uniqueid type, ami.display name FROM appmodelitem ami, appmodeltype amt WHERE ami.id = ? AND ami.appmodeltype_id = amt.id");
			statement.setLong(1, id);

		return statement;
	}

	private PreparedStatement createFetchSuiteExecutionsStatement(final Connection connection, final String name,
			final long startTime, final long endTime) throws SQLException {

		final PreparedStatement statement = connection
				.prepareStatement("SELECT ami.parent_id parent_id, ami.id suite_id, ami.display suite_name, tc.display test_cycle, tc.execution_id test_cycle_execution_id, rami.display root_suite, e.root_id root_execution_id, psc.display parent_scenario, eami.display environment, e.id execution_id, e.start_time, e.end_time, s.display status, l.label "+
						"FROM appmodelitem ami, appmodeltype amt, suite_execution sue, appmodelitem eami, status s, execution e "+
						"LEFT JOIN suite_execution rsue ON rsue.execution_id = e.root_id "+
						"LEFT JOIN appmodelitem rami ON rami.id = rsue.appmodelitem_id "+
						"LEFT JOIN scenario_execution psce ON psce.execution_id = e.parent_id "+
						"LEFT JOIN scenario psc ON psc.id = psce.scenario_id "+
						"LEFT JOIN execution_label l ON e.id = l.execution_id "+
						"LEFT JOIN execution re ON e.root_id = re.id "+
						"LEFT JOIN test_cycle tc ON (tc.execution_id = e.root_id OR tc.execution_id = re.root_id) "+
						"WHERE ami.appmodeltype_id = amt.id "+
						"AND amt.uniqueid = 'test_suite_resource' "+
						"AND ami.display like ? "+
						"AND e.start_time >= ? "+
						"AND e.start_time < ? "+
						"AND ami.id = sue.appmodelitem_id "+
						"AND sue.execution_id = e.id "+
						"AND eami.id = e.environment "+
						"AND s.id = e.status_id "+
						"ORDER BY e.start_time, e.end_time");

		// The name is wrapped in % wildcards, so an empty name matches every display name. A % or
		// _ inside the name also acts as a wildcard, and a null name becomes the text "null"
		// through string concatenation.
		statement.setString(1, "%" + name + "%");
		// The time window is half-open: start time is inclusive, end time is exclusive. Only the
		// execution's start time is tested, so an execution that starts inside the window but ends
		// after it is still returned.
		statement.setLong(2, startTime);
		statement.setLong(3, endTime);

		return statement;
	}

	private PreparedStatement createFetchTestExecutionsStatement(final Connection connection, final String name,
			final long startTime, final long endTime) throws SQLException {

		final PreparedStatement statement = connection
				.prepareStatement("SELECT ami.parent_id parent_id, ami.id test_id, ami.display test_name, tc.display test_cycle, tc.execution_id test_cycle_execution_id, rami.display root_suite, e.root_id root_execution_id, psc.display parent_scenario, eami.display environment, e.id execution_id, e.start_time, e.end_time, s.display status, l.label "+
						"FROM appmodelitem ami, appmodeltype amt, detail_execution de, appmodelitem eami, status s, execution e "+
						"LEFT JOIN execution_label l ON e.id = l.execution_id " +
						"LEFT JOIN execution re ON e.root_id = re.id "+
						"LEFT JOIN test_cycle tc ON (tc.execution_id = e.root_id OR tc.execution_id = re.root_id) "+
						"LEFT JOIN suite_execution rsue ON rsue.execution_id = e.root_id "+
						"LEFT JOIN appmodelitem rami ON rami.id = rsue.appmodelitem_id "+
						"LEFT JOIN scenario_execution psce ON psce.execution_id = e.parent_id "+
						"LEFT JOIN scenario psc ON psc.id = psce.scenario_id "+
						"WHERE ami.appmodeltype_id = amt.id "+
						"AND amt.uniqueid = 'test_resource' "+
						"AND ami.display like ? "+
						"AND e.start_time >= ? "+
						"AND e.start_time < ? "+
						"AND ami.id = de.appmodelitem_id "+
						"AND de.execution_id = e.id "+
						"AND eami.id = e.environment "+
						"AND s.id = e.status_id "+
						"ORDER BY e.start_time, e.end_time");

		statement.setString(1, "%" + name + "%");
		statement.setLong(2, startTime);
		statement.setLong(3, endTime);

		return statement;
	}

	private PreparedStatement createFetchStubExecutionsStatement(final Connection connection, final String name,
			final long startTime, final long endTime) throws SQLException {

		final PreparedStatement statement = connection
				.prepareStatement("SELECT ami.parent_id parent_id, ami.id stub_id, ami.display stub_name, tc.display test_cycle, tc.execution_id test_cycle_execution_id, rami.display root_suite, e.root_id root_execution_id, psc.display parent_scenario, eami.display environment, e.id execution_id, e.start_time, e.end_time, s.display status, l.label "+
						"FROM appmodelitem ami, appmodeltype amt, detail_execution de, appmodelitem eami, status s, execution e "+
						"LEFT JOIN execution_label l ON e.id = l.execution_id "+
						"LEFT JOIN execution re ON e.root_id = re.id "+
						"LEFT JOIN test_cycle tc ON (tc.execution_id = e.root_id OR tc.execution_id = re.root_id) "+
						"LEFT JOIN suite_execution rsue ON rsue.execution_id = e.root_id "+
						"LEFT JOIN appmodelitem rami ON rami.id = rsue.appmodelitem_id "+
						"LEFT JOIN scenario_execution psce ON psce.execution_id = e.parent_id "+
						"LEFT JOIN scenario psc ON psc.id = psce.scenario_id "+
						"WHERE ami.appmodeltype_id = amt.id "+
						"AND amt.uniqueid = 'stub_resource' "+
						"AND ami.display like ? "+
						"AND e.start_time >= ? "+
						"AND e.start_time < ? "+
						"AND ami.id = de.appmodelitem_id "+
						"AND de.execution_id = e.id "+
						"AND eami.id = e.environment "+
						"AND s.id = e.status_id "+
						"ORDER BY e.start_time, e.end_time");

		statement.setString(1, "%" + name + "%");
		statement.setLong(2, startTime);
		statement.setLong(3, endTime);

		return statement;
	}

	private PreparedStatement createFetchTestCycleExecutionsStatement(final Connection connection,
			final String suiteOrTestName, final long startTime, final long endTime) throws SQLException {

		// Literal nulls keep the same column labels as the other execution queries, so
		// getExecutionInstanceFrom can read every row shape.
		final PreparedStatement statement = connection
				.prepareStatement("SELECT null parent_id, tc.id test_cycle_id, tc.display test_cycle_name, null test_cycle, null test_cycle_execution_id, null root_suite, e.root_id root_execution_id, null parent_scenario, eami.display environment, e.id execution_id, e.start_time, e.end_time, s.display status, l.label " +
						"FROM test_cycle tc, execution e "+
						"LEFT JOIN execution_label l ON e.id = l.execution_id "+
						"LEFT JOIN status s ON s.id = e.status_id "+
						"LEFT JOIN appmodelitem eami ON eami.id = e.environment "+
						"WHERE tc.display like ? "+
						"AND e.start_time >= ? "+
						"AND e.start_time < ? "+
						"AND tc.execution_id = e.id "+
						"ORDER BY e.start_time, e.end_time");

		statement.setString(1, "%" + suiteOrTestName + "%");
		statement.setLong(2, startTime);
		statement.setLong(3, endTime);

		return statement;
	}

	private PreparedStatement createFetchPreviousExecutionStatement(final Connection connection,
			final long executionId) throws SQLException {

		final PreparedStatement statement = connection
				.prepareStatement("SELECT max(pe.id) FROM execution pe "+
						"LEFT JOIN detail_execution pde ON pe.id = pde.execution_id "+
						"LEFT JOIN suite_execution pse ON pe.id = pse.execution_id "+
						"LEFT JOIN appmodelitem pami ON pami.id = pde.appmodelitem_id OR pami.id = pse.appmodelitem_id "+
						"LEFT JOIN "+
						"(SELECT e.start_time, ami.id FROM execution e "+
						"LEFT JOIN detail_execution de ON e.id = de.execution_id "+
						"LEFT JOIN suite_execution se ON e.id = se.execution_id "+
						"LEFT JOIN appmodelitem ami ON ami.id = de.appmodelitem_id OR ami.id = se.appmodelitem_id "+
						"WHERE e.id = ?) amie "+
						"ON pami.id = amie.id "+
						"WHERE pe.start_time < amie.start_time");

		// The id is bound once, inside the subquery. The result is the highest execution id among
		// executions of the same app model item that started earlier than this one.
		statement.setLong(1, executionId);

		return statement;
	}

	private PreparedStatement createFetchNextExecutionStatement(final Connection connection,
			final long executionId) throws SQLException {

		final PreparedStatement statement = connection
				.prepareStatement("SELECT min(pe.id) FROM execution pe "+
						"LEFT JOIN detail_execution pde ON pe.id = pde.execution_id "+
						"LEFT JOIN suite_execution pse ON pe.id = pse.execution_id "+
						"LEFT JOIN appmodelitem pami ON pami.id = pde.appmodelitem_id OR pami.id = pse.appmodelitem_id "+
						"LEFT JOIN "+
						"(SELECT e.start_time, ami.id FROM execution e "+
						"LEFT JOIN detail_execution de ON e.id = de.execution_id "+
						"LEFT JOIN suite_execution se ON e.id = se.execution_id "+
						"LEFT JOIN appmodelitem ami ON ami.id = de.appmodelitem_id OR ami.id = se.appmodelitem_id "+
						"WHERE e.id = ?) amie "+
						"ON pami.id = amie.id "+
						"WHERE pe.start_time > amie.start_time");

		// The mirror of the previous query: the lowest execution id among executions of the same
		// app model item that started later than this one.
		statement.setLong(1, executionId);

		return statement;
	}
}
