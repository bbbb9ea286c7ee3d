/*
 * Serves rendered report HTML and its CSS over HTTP GET for a given results database and
 * execution. A report request first resolves the report id against the matching Report group. It
 * then resolves the database id to a ResultsService through the descriptor service and the
 * factory, and returns the content the service produces for the chosen locale. Lookup failures
 * become NotFoundException, while I/O and password failures are logged and rethrown as
 * UnexpectedFailureException.
 */
package com.zaldarex.server.results.server.service;

import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.rest.NotFoundException;
import com.zaldarex.server.container.server.rest.UnexpectedFailureException;
import com.zaldarex.server.container.server.security.util.password.InvalidPasswordException;
import com.zaldarex.server.container.server.security.util.password.UnknownAlgorithmException;

import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import res.ResourceLoader;

@Controller
public class ResultsRestServiceController {

    private static final Logger logger = Logger.getLogger(ResultsRestServiceController.class.getName());

    private final ResultsServiceFactory resultsServiceFactory;
    private final DatabaseDescriptorService databaseDescriptorService;

    public ResultsRestServiceController(final ResultsServiceFactory resultsServiceFactory, final DatabaseDescriptorService databaseDescriptorService) {
        this.resultsServiceFactory = resultsServiceFactory;
        this.databaseDescriptorService = databaseDescriptorService;
    }

    @RequestMapping(value = "/databases/{databaseId}/scenario-executions/{executionId}/reports/{reportId}.html", method = RequestMethod.GET)
    @ResponseBody
    public String getScenarioReport(@PathVariable(value = "databaseId") final long databaseId,
                                    @PathVariable(value = "executionId") final long executionId,
                                    @PathVariable(value = "reportId") final String reportId,
                                    @RequestParam(required = false) final Locale locale,
                                    final HttpServletRequest request) {
        // Only ids from SCENARIO_REPORTS are accepted here, so a test report basename such as
        // test-details gives NotFoundException on this path.
        final Report report = Report.lookupScenarioReport(reportId);
        if (report == null) {
            throw new NotFoundException("Cannot find report with id {0}", new Object[]{reportId});
        }
        final ResultsService resultsService = retrieveResultsService(databaseId);
        // An explicit locale query parameter wins over the request's own locale, which the servlet
        // container takes from Accept-Language or otherwise from the server default.
        return read(resultsService.getScenarioReport(executionId, report, locale != null ? locale : request.getLocale()));
    }

    @RequestMapping(value = "/databases/{databaseId}/test-executions/{executionId}/reports/{reportId}.html",
            method = RequestMethod.GET)
    @ResponseBody
    public String getTestReport(@PathVariable(value = "databaseId") final long databaseId,
                                @PathVariable(value = "executionId") final long executionId,
                                @PathVariable(value = "reportId") final String reportId,
                                @RequestParam(required = false) final Locale locale,
                                final HttpServletRequest request) {
        // Mirrors getScenarioReport but accepts only the TEST_REPORTS ids, test-details and
        // console-log.
        final Report report = Report.lookupTestReport(reportId);
        if (report == null) {
            throw new NotFoundException("Cannot find report with id {0}", new Object[]{reportId});
        }
        final ResultsService resultsService = retrieveResultsService(databaseId);
        return read(resultsService.getTestReport(executionId, report, locale != null ? locale : request.getLocale()));
    }

    /**
     * The database and execution segments are wildcards and play no part, so every report page's
     * relative stylesheet link lands here and gets the same CSS whatever database or execution it
     * belongs to.
     */
    @RequestMapping(value = {"/databases/*/test-executions/*/reports/{stylesheet}.css",
            "/databases/*/scenario-executions/*/reports/{stylesheet}.css"}, method = RequestMethod.GET)
    @ResponseBody
    public String getStylesheet(@PathVariable(value = "stylesheet") final String stylesheet) {
        // A relative resource name resolves against ResourceLoader's package, so a stylesheet
        // segment of report looks for report.css there. The mapping pattern has already stripped
        // .css from the path variable.
        final InputStream in = ResourceLoader.class.getResourceAsStream(stylesheet + ".css");
        if (in == null) {
            throw new NotFoundException("Cannot find stylesheet {0}", new Object[]{stylesheet});
        }
        return read(in);
    }

    /**
     * Report files are decoded as UTF-8. On an IOException the path is logged at SEVERE, while the
     * client sees only a generic message.
     */
    private String read(final File reportFile) {
        try {
            return FileUtils.readFileToString(reportFile, "UTF-8");
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Failed to read report " + reportFile, e);
            throw new UnexpectedFailureException("Failed to read report file");
        }
    }

    private String read(final InputStream in) {
        // try-with-resources closes the stream on success and on failure, so callers hand
        // ownership of the stream to this method.
        try (InputStream stream = in) {
            // This IOUtils.toString overload decodes with the platform default charset.
            return IOUtils.toString(stream);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Failed to read input stream", e);
            throw new UnexpectedFailureException("Failed to read resource");
        }
    }

    /**
     * There are two separate not-found cases: no descriptor for the id, logged as a warning, and a
     * descriptor for which the factory yields no service, logged as severe. Both password
     * exceptions come out of the factory and are reported as an unexpected failure that carries
     * the exception's message.
     */
    private ResultsService retrieveResultsService(final long id) {
        final DatabaseDescriptor databaseDescriptor = databaseDescriptorService.getDatabaseDescriptorById(id);
        if (databaseDescriptor == null) {
            logger.log(Level.WARNING, "No database descriptor found with ID: " + id);
            throw new NotFoundException("Cannot find database descriptor with id {0}", new Object[]{id});
        }
        try {
            final ResultsService resultsService = resultsServiceFactory.retrieveResultsService(databaseDescriptor);
            if (resultsService == null) {
                logger.log(Level.SEVERE, "No results service found for database descriptor: " + databaseDescriptor);
                throw new NotFoundException("Cannot find results service for database descriptor {0}",
                        new Object[]{databaseDescriptor.getName()});
            }
            return resultsService;
        } catch (final UnknownAlgorithmException e) {
            logger.log(Level.SEVERE, "Could not decode password", e);
            throw new UnexpectedFailureException(e.getMessage());
        } catch (final InvalidPasswordException e) {
            logger.log(Level.SEVERE, "Could not decode password", e);
            throw new UnexpectedFailureException(e.getMessage());
        }
    }
}
