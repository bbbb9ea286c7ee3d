/*
 * Answers a list-reports request for one execution. It first asks the database's results service
 * to generate the scenario or test reports if needed, then returns a display name and REST URL
 * pair for each report in the matching report set. The thread's locale, or the JVM default when
 * none is set, drives both the generation and the locale parameter of every URL. Suites share the
 * scenario path and stubs share the test path.
 */
package com.zaldarex.server.results.server.dispatch.handler;

import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.results.server.service.Report;
import com.zaldarex.server.results.server.service.ResultsService;
import com.zaldarex.server.results.server.service.ResultsServiceFactory;
import com.zaldarex.server.results.shared.action.ListReportsAction;
import com.zaldarex.server.results.shared.action.ListReportsResult;
import com.zaldarex.vie.comms.i18n.LocaleThreadLocal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class ListReportsHandler extends BaseHandler<ListReportsAction, ListReportsResult> {
  public ListReportsHandler(final ResultsServiceFactory providerFactory,
      final DatabaseDescriptorService databaseDescriptorService) {
    super(providerFactory, databaseDescriptorService);
  }

  @Override
  public ListReportsResult execute(final ListReportsAction action, final ExecutionContext context) throws DispatchException {
    // Picks the results service that belongs to the database named in the action.
    ResultsService provider = retrieveResultsService(action.getDatabase());

    List<Pair<String, String>> reportUrls = new ArrayList<>();
    // A thread with no locale set falls back to the JVM default, so the URLs below never carry
    // "null" as their locale.
    Locale locale = LocaleThreadLocal.get();
    if (locale == null) {
      locale = Locale.getDefault();
    }
    switch (action.getType()) {
      case SUITE:
      case SCENARIO:
        // Generation runs before any URL is built, with the same locale that goes into the URLs.
        // For database id 3, execution 42, report file "x" and locale en_US the URL is
        // "rest/results/databases/3/scenario-executions/42/reports/x?locale=en_US".
        provider.generateScenarioReportsIfNeeded(action.getExecutionId(), locale);
        for (Report report : Report.SCENARIO_REPORTS) {
          reportUrls.add(new Pair<String, String>(
              report.getDisplayName(),
              "rest/results/databases/" + action.getDatabase().getId() + "/scenario-executions/" +
                  action.getExecutionId() + "/reports/" + report.getFilename() + "?locale=" + locale.toString()));
        }
        break;
      case TEST:
      case STUB:
        // Same pattern as the scenario branch, but under "test-executions" and using the test
        // report set.
        provider.generateTestReportsIfNeeded(action.getExecutionId(), locale);
        for (Report report : Report.TEST_REPORTS) {
          reportUrls.add(new Pair<String, String>(
              report.getDisplayName(),
              "rest/results/databases/" + action.getDatabase().getId() + "/test-executions/" +
                  action.getExecutionId() + "/reports/" + report.getFilename() + "?locale=" + locale.toString()));
        }
        break;
      // Any other execution type generates nothing and yields an empty list.
      default:
    }
    return new ListReportsResult(reportUrls);
  }
}
