/*
 * Runs the results handlers directly through a SimpleDispatch built from the results.handlers bean
 * list, against the sample database registered once in setup. Each test sends an action carrying
 * the shared descriptor and casts the result it gets back. Report URLs returned by
 * ListReportsAction are then fetched from the running server over HTTP. Searches return a tree of
 * project, folder and item nodes, which the only helper walks while asserting that each level
 * holds exactly one node. The static descriptor helper is also used by the screen test and by the
 * down-database test to register other databases.
 */
package com.zaldarex.server.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.results.shared.action.GetAppModelItemsAction;
import com.zaldarex.server.results.shared.action.GetAppModelItemsResult;
import com.zaldarex.server.results.shared.action.GetExecutionRecordsAction;
import com.zaldarex.server.results.shared.action.GetExecutionRecordsResult;
import com.zaldarex.server.results.shared.action.GetNextExecutionAction;
import com.zaldarex.server.results.shared.action.GetNextExecutionResult;
import com.zaldarex.server.results.shared.action.GetPreviousExecutionAction;
import com.zaldarex.server.results.shared.action.GetPreviousExecutionResult;
import com.zaldarex.server.results.shared.action.ListReportsAction;
import com.zaldarex.server.results.shared.action.ListReportsResult;
import com.zaldarex.server.results.shared.datamodel.ResultsSearchType;
import com.zaldarex.server.results.shared.datamodel.WireAppModelItem;
import com.zaldarex.server.results.shared.datamodel.WireExecutionRecord;
import com.zaldarex.server.results.shared.datamodel.WireExecutionRecord.WireExecutionRecordType;
import com.zaldarex.server.testing.RunningServer;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import net.customware.gwt.dispatch.server.ActionHandler;
import net.customware.gwt.dispatch.server.DefaultActionHandlerRegistry;
import net.customware.gwt.dispatch.server.Dispatch;
import net.customware.gwt.dispatch.server.SimpleDispatch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

/**
 * The results gallery, execution records and reports over the sample results database (MariaDB on
 * 127.0.0.1:3307, see src/test/resources/results-db/start.sh), run by the handlers of the
 * "results.handlers" list the way the dispatch servlet runs them, with the reports fetched over HTTP.
 */
class ResultsJobsTest {

    /** 2024-01-01T00:00:00Z to 2024-01-04T00:00:00Z: every sample execution. */
    private static final long FROM = 1704067200000L;
    /**
     * Three days after FROM in milliseconds (259200000 ms); a search starting at TO finds nothing.
     */
    private static final long TO = 1704326400000L;

    /**
     * Built once in setup; every action in these tests goes through it.
     */
    private static Dispatch dispatch;
    /**
     * The sample database as the actions expect it, carrying the id assigned when it was stored.
     */
    private static WireResultsDatabaseDescriptor sample;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void registerSampleDatabase() {
        // The URL is unused; the call comes before the application context is read.
        RunningServer.url();
        final ApplicationContext context = ApplicationContextProvider.getProvider().getApplicationContext();
        final DefaultActionHandlerRegistry registry = new DefaultActionHandlerRegistry();
        // The bean is an untyped list, hence the unchecked cast; registering each handler lets the
        // dispatch find the handler for each action type.
        for (final ActionHandler<?, ?> handler : (List<ActionHandler<?, ?>>) context.getBean("results.handlers")) {
            registry.addHandler(handler);
        }
        dispatch = new SimpleDispatch(registry);
        sample = descriptor(context, "Sample", "jdbc:mysql://127.0.0.1:" + Integer.getInteger("results.db.port", 3307) + "/results");
    }

    /**
     * Stores a custom descriptor for the MySQL provider with fixed credentials and asserts that
     * the save succeeded. It then reads the descriptor back by name to learn its id and returns a
     * wire descriptor with that id, the name and the url. Each call adds a new descriptor, so
     * callers pass distinct names: Sample, ScreenSample and Down.
     */
    static WireResultsDatabaseDescriptor descriptor(final ApplicationContext context, final String name, final String url) {
        final DatabaseDescriptorService service = context.getBean(DatabaseDescriptorService.class);
        final DatabaseDescriptor descriptor = new DatabaseDescriptor();
        descriptor.setName(name);
        descriptor.setType(DatabaseDescriptor.Type.CUSTOM);
        descriptor.setProvider(DatabaseDescriptor.Provider.MYSQL);
        descriptor.setUrl(url);
        descriptor.setUsername("results");
        descriptor.setPassword("results");
        assertTrue(service.addDatabaseDescriptor(descriptor).isSuccess());
        return new WireResultsDatabaseDescriptor(service.getDatabaseDescriptor(name).getId(), name, null, null, url, "results");
    }

    /**
     * Searches by type over the given range with an empty filter string and returns the top-level
     * items.
     */
    private static List<WireAppModelItem> search(final ResultsSearchType type, final long from, final long to) throws Exception {
        return ((GetAppModelItemsResult) dispatch.execute(new GetAppModelItemsAction(sample, from, to, type, ""))).getItems();
    }

    /**
     * Fails unless the list holds exactly one item and returns it, so chained calls check every
     * level of the tree.
     */
    private static WireAppModelItem only(final List<WireAppModelItem> items) {
        assertEquals(1, items.size());
        return items.get(0);
    }

    @Test
    void galleryListsTheSuitesOfTheProjectWithTheirExecutions() throws Exception {
        // Below the project sit one folder and then one suite, which has two executions in the
        // full range.
        final WireAppModelItem project = only(search(ResultsSearchType.SUITE, FROM, TO));
        assertEquals("Shop", project.getName());
        final WireAppModelItem suite = only(only(project.getChildren()).getChildren());
        assertEquals("Order Suite", suite.getName());
        assertEquals(2, suite.getExecutions().size());
    }

    @Test
    void searchKeepsToTheTimeRangeAndType() throws Exception {
        // A range of one hour from FROM keeps only one of the suite's two executions.
        assertEquals(1, only(only(only(search(ResultsSearchType.SUITE, FROM, FROM + 3600000)).getChildren()).getChildren()).getExecutions().size());
        assertEquals("Place Order Test", only(only(only(search(ResultsSearchType.TEST, FROM, TO)).getChildren()).getChildren()).getName());
        assertEquals("Order Stub", only(only(only(search(ResultsSearchType.STUB, FROM, TO)).getChildren()).getChildren()).getName());
        // Test cycles come back without nesting, with the cycle itself at the top level.
        assertEquals("Cycle 1", only(search(ResultsSearchType.TEST_CYCLE, FROM, TO)).getName());
        // A range that starts at TO holds no executions, and the result is an empty list rather
        // than an error.
        assertTrue(search(ResultsSearchType.SUITE, TO, TO + 3600000).isEmpty());
    }

    @Test
    void executionRecordsAndNeighbouringExecutions() throws Exception {
        // Execution 100's root record is the scenario, with two children of which the first is a
        // test.
        final WireExecutionRecord root = ((GetExecutionRecordsResult) dispatch.execute(new GetExecutionRecordsAction(sample, 100))).getRootExecutionRecord();
        assertEquals("Order Scenario", root.getName());
        assertEquals(2, root.getChildren().size());
        assertEquals(WireExecutionRecordType.TEST, root.getChildren().get(0).getType());

        // Previous of 110 is 100 and next of 100 is 110, so the two suite executions are
        // neighbours in both directions.
        assertEquals(100L, ((GetPreviousExecutionResult) dispatch.execute(new GetPreviousExecutionAction(sample, 110L))).getExecutionId());
        assertEquals(110L, ((GetNextExecutionResult) dispatch.execute(new GetNextExecutionAction(sample, 100L))).getExecutionId());
    }

    @Test
    void reportsAreListedAndServedIncludingAnEmptyConsoleLog() throws Exception {
        // Reports for test execution 103 come back as pairs of report name and URL.
        final List<Pair<String, String>> testReports = ((ListReportsResult) dispatch.execute(
                new ListReportsAction(sample, 103, WireExecutionRecordType.TEST))).getReportUrls();
        assertEquals(2, testReports.size());
        for (final Pair<String, String> report : testReports) {
            // The report name is passed as the failure message, so a failing report is named.
            assertEquals(200, get(report.getSecond()).statusCode(), report.getFirst());
        }
        assertTrue(get(testReports.get(0).getSecond()).body().contains("Place Order Test"));

        final List<Pair<String, String>> scenarioReports = ((ListReportsResult) dispatch.execute(
                new ListReportsAction(sample, 100, WireExecutionRecordType.SCENARIO))).getReportUrls();
        // Scenario execution 100 has seven reports, the summary being the first.
        assertEquals(7, scenarioReports.size());
        final HttpResponse<String> summary = get(scenarioReports.get(0).getSecond());
        assertTrue(summary.body().contains("Order Suite"));
        // Replaces the report file part of the URL with report.css to check that the stylesheet
        // next to the reports is served.
        assertEquals(200, get(scenarioReports.get(0).getSecond().replaceFirst("reports/.*", "reports/report.css")).statusCode());
    }

    @Test
    void aStylesheetThatDoesNotExistIsNotFound() throws Exception {
        final String summary = ((ListReportsResult) dispatch.execute(
                new ListReportsAction(sample, 100, WireExecutionRecordType.SCENARIO))).getReportUrls().get(0).getSecond();
        // The same directory with a stylesheet name that does not exist must answer 404.
        assertEquals(404, get(summary.replaceFirst("reports/.*", "reports/missing.css")).statusCode());
    }

    @Test
    void aDatabaseThatIsDownIsReportedToTheScreen() throws Exception {
        // Points at a port with no database behind it; registering must still succeed, and only
        // the search, which needs the connection, is expected to fail.
        final WireResultsDatabaseDescriptor down = descriptor(ApplicationContextProvider.getProvider().getApplicationContext(),
                "Down", "jdbc:mysql://127.0.0.1:1/results");
        // The failure must reach the caller as a ServerSideException, the type the screen
        // receives.
        assertThrows(ServerSideException.class,
                () -> dispatch.execute(new GetAppModelItemsAction(down, FROM, TO, ResultsSearchType.SUITE, "")));
    }

    private static HttpResponse<String> get(final String path) throws Exception {
        // The path is relative to the server URL, and the body is read as a string.
        return RunningServer.send(HttpRequest.newBuilder().GET(), path);
    }
}
