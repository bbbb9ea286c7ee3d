/*
 * Builds HTML report files for one test execution from relational result tables, and reads and
 * writes per-execution notes. Report data comes from two sources: stored XML fragments of action
 * executions, which are stitched into one nested document by their tree levels, and scenario
 * details, which become a TestSuite element with task children. Each XML document is run through
 * an XSLT stylesheet whose URI resolver lets the stylesheet pull more execution data through
 * pseudo-schemes such as "test-execution-data:42". A report is written only when its localised
 * file is missing, and most failures are logged and replaced by a fallback HTML page rather than
 * thrown. Console events are gathered by walking the action_execution tree and parsing each row's
 * stored console XML.
 */
package com.zaldarex.server.results.server.service;

import com.talnoro.ghTester.results.model.AbstractExecutedResourceDetails;
import com.talnoro.ghTester.results.model.BasicObservableURIResolver;
import com.talnoro.ghTester.results.model.CancellablePreparedStatementExecutor;
import com.talnoro.ghTester.results.model.ExecutedResourceDetails;
import com.talnoro.ghTester.results.model.ExecutedScenarioDetails;
import com.talnoro.ghTester.results.model.ExecutedSuiteDetails;
import com.talnoro.ghTester.results.model.ExecutedTestDetails;
import com.talnoro.ghTester.results.model.FauxResultSet;
import com.talnoro.ghTester.results.model.NotesSource;
import com.talnoro.ghTester.results.model.NotesSupport;
import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.results.model.ScenarioDetailsFactory;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventDeserialiseContext;
import com.talnoro.ghTester.runtime.ConsoleEventDeserialiser;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.runtime.actions.BasicActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.sql.QueryStatementExecutor;
import com.talnoro.sql.SQLUtils;
import com.talnoro.sql.UpdateStatementExecutor;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.LocalisingEntityResolver;
import com.zaldarex.server.results.server.nls.ResultsNLSResources;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;

import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.lang.StringUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Subclasses supply only the abstract fetchChildren overload that fills a scenario's children;
 * everything else, including SQL, XSLT and file output, is implemented here against the data
 * source and reports directory given at construction.
 */
abstract public class ResultsSource implements NotesSource {

    private static final Logger log = Logger.getLogger(ResultsSource.class.getName());

    /**
     * These two system property keys are overwritten for the length of each transform so that JAXP
     * factory lookup selects the Saxon implementations named below; both are restored afterwards.
     */
    private static final String TRANSFORMER_FACTORY_PROPERTY = "javax.xml.transform.TransformerFactory"; //$NON-NLS-1$
    private static final String XPATH_FACTORY_PROPERTY = "javax.xml.xpath.XPathFactory:http://java.sun.com/jaxp/xpath/dom"; //$NON-NLS-1$
    private static final String SAXON_XPATH_FACTORY = "net.sf.saxon.xpath.XPathFactoryImpl"; //$NON-NLS-1$
    private static final String SAXON_TRANSFORMER_FACTORY = "net.sf.saxon.TransformerFactoryImpl"; //$NON-NLS-1$

    /**
     * Set to "0" for the length of each transform and restored afterwards, so the stylesheet's URL
     * loads run with this value.
     */
    public static final String URL_TIMEOUT_PROPERTY = "sun.net.client.defaultConnectTimeout"; //$NON-NLS-1$

    /**
     * Shared with the inner executor classes and with subclasses; each query method takes its own
     * connection from it and closes that connection before returning.
     */
    protected final DataSource dataSource;
    /**
     * Every report file is resolved against this directory, and a file already present here is
     * what stops the matching report being generated again.
     */
    private final File reportsDirectory;

    public ResultsSource(final DataSource dataSource, final File reportsDirectory) {
        this.dataSource = dataSource;
        this.reportsDirectory = reportsDirectory;
    }

    /*
     * Generate test reports.
     */
    public void generateTestReports(final long executionId, final Locale locale) {
        // Each report has its own try block, so a failure in the detailed report still lets the
        // console log be attempted.
        try {

            // TEST_DETAILS report
            try {
                // If the final file exists the report is already complete and nothing is queried.
                // While the execution has no detail rows yet, resolveTestExecution returns null.
                // The placeholder is then written under the "running" filename, so the final
                // filename stays absent and a later call generates it again.
                File reportFile = new File(reportsDirectory, Report.TEST_DETAILS.getLocalisedFilename(locale));
                if (!reportFile.exists()) {
                    String xml = resolveTestExecution(executionId);
                    if (xml == null) {
                        xml = "<Running/>";
                        reportFile = new File(reportsDirectory, Report.TEST_DETAILS.getLocalisedRunningFilename(locale));
                    }

                    Source source = new StreamSource(new StringReader(xml));
                    // No custom parameters are passed, so the stylesheet receives only the
                    // "locale" parameter.
                    generateReport(source, Report.TEST_DETAILS.getStylesheet(), locale, reportFile, null);
                }
            } catch (Exception ex) {
                log.log(Level.SEVERE, "Failed to create detailed report", ex);
            }

            // CONSOLE_LOG report
            try {
                // The console log is written as HTML directly and does not go through a
                // stylesheet.
                File f = new File(reportsDirectory, Report.CONSOLE_LOG.getLocalisedFilename(locale));
                if (!f.exists()) {
                    // getConsoleEvents returns null when there are no events; generateConsoleLog
                    // treats null as an empty list. An InterruptedException from it is caught and
                    // logged below like any other failure.
                    generateConsoleLog(getConsoleEvents(executionId), f);
                }
            } catch (Exception ex) {
                log.log(Level.SEVERE, "Failed to create console log report", ex);
            }
        } catch (Exception e) {
            log.log(Level.WARNING, "Failed to build reports", e);
        }
    }

    /**
     * Generate scenario reports.
     *
     * @param executionId
     *            the execution identifier
     * @param locale
     *            the report locale
     */
    public void generateScenarioReports(final long executionId, final Locale locale) {
        try {

            // SUMMARY report
            try {
                // Same caching rule as the detailed report: the summary is built only when its
                // final file is missing.
                File reportFile = new File(reportsDirectory, Report.SUMMARY.getLocalisedFilename(locale));
                if (!reportFile.exists()) {
                    // Null here, for an unknown id or a failed query, makes
                    // serialiseSuiteExecution return null, which selects the "<Running/>"
                    // placeholder and the running filename.
                    ExecutedResourceDetails details = getExecutedSuiteDetailsOfExecutionPk(executionId);
                    String xml = serialiseSuiteExecution(details);
                    if (xml == null) {
                        xml = "<Running/>";
                        reportFile = new File(reportsDirectory, Report.SUMMARY.getLocalisedRunningFilename(locale));
                    }

                    // The root suite name is preferred. If it is empty and the scenario has a
                    // parent suite, that suite's label is used instead; for example, an empty root
                    // suite with a parent labelled "Nightly" gives "Nightly". If details is null
                    // the value stays null and transform skips the parameter.
                    String contextName = details == null ? null : details.getRootSuite();
                    if (StringUtils.isEmpty(contextName) && details != null && details.getParent() != null) {
                        contextName = details.getParent().getDisplayLabel();
                    }

                    Source source = new StreamSource(new StringReader(xml));
                    generateReport(source, Report.SUMMARY.getStylesheet(), locale, reportFile, Collections.singletonMap("contextName", contextName)); //$NON-NLS-1$
                }
            } catch (Exception ex) {
                log.log(Level.SEVERE, "Failed to create summary report", ex);
            }

            // BW specific
            if (notAllExist(locale, Report.TIBCO_ERRORS, Report.TIBCO_COVERAGE, Report.TIBCO_PERFORMANCE)) {
                // A single fetch serves all three reports. A null result, meaning no row or a
                // query failure, makes each of them the "no results" page.
                byte[] results = getResults(executionId, "BW");
                try {
                    generateReport(results, Report.TIBCO_ERRORS, locale);
                } catch (Exception ex) {
                    log.log(Level.SEVERE, "Failed to create TIBCO BusinessWorks error report", ex);
                }
                try {
                    generateReport(results, Report.TIBCO_COVERAGE, locale);
                } catch (Exception ex) {
                    log.log(Level.SEVERE, "Failed to create TIBCO BusinessWorks coverage report", ex);
                }
                try {
                    generateReport(results, Report.TIBCO_PERFORMANCE, locale);
                } catch (Exception ex) {
                    log.log(Level.SEVERE, "Failed to create TIBCO BusinessWorks performance report", ex);
                }
            }

            // WM specific
            if (notAllExist(locale, Report.WM_ERRORS, Report.WM_COVERAGE, Report.WM_PERFORMANCE)) {
                byte[] results = getResults(executionId, "WM");
                try {
                    generateReport(results, Report.WM_ERRORS, locale);
                } catch (Exception ex) {
                    log.log(Level.SEVERE, "Failed to create webMethods Integration Server error report", ex);
                }
                try {
                    generateReport(results, Report.WM_COVERAGE, locale);
                } catch (Exception ex) {
                    log.log(Level.SEVERE, "Failed to create webMethods Integration Server coverage report", ex);
                }
                try {
                    generateReport(results, Report.WM_PERFORMANCE, locale);
                } catch (Exception ex) {
                    log.log(Level.SEVERE, "Failed to create webMethods Integration Server performance report", ex);
                }
            }

        } catch (Exception e) {
            log.log(Level.WARNING, "Failed to build reports", e);
        }
    }

    /**
     * Returns true as soon as one localised file is missing, and false when all exist or when no
     * reports are given.
     */
    private boolean notAllExist(final Locale locale, final Report... reports) {
        for (Report report : reports) {
            File reportFile = new File(reportsDirectory, report.getLocalisedFilename(locale));
            if (!reportFile.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the log as XOM elements: html and body, then one table row per event with a timestamp
     * cell and a message cell, coloured by event category. The document is then written to the
     * file as UTF-8.
     */
    private void generateConsoleLog(final Iterable<ConsoleEvent> consoleEvents, final File f) {
        final Element html = new Element("html"); //$NON-NLS-1$
        final Element body = new Element("body"); //$NON-NLS-1$
        html.appendChild(body);
        html.addAttribute(new Attribute("lang", "und"));
        body.addAttribute(new Attribute("style", "font-family: monospace")); //$NON-NLS-1$ //$NON-NLS-2$

        final Element table = new Element("table"); //$NON-NLS-1$
        body.appendChild(table);

        // An execution without console events gets an empty table.
        for (final ConsoleEvent consoleEvent : consoleEvents != null ? consoleEvents : Collections.<ConsoleEvent>emptyList()) {
            final Element row = new Element("tr"); //$NON-NLS-1$

            // find the colour to be used to represent this console event type
            String colour = null;
            // Only ERROR, WARNING and SUCCESS get their own colour; any other category falls to
            // the default.
            switch (consoleEvent.getCategory()) {
                case ERROR:
                    colour = "darkred";
                    break;
                case WARNING:
                    colour = "#DD731C";
                    break;
                case SUCCESS:
                    colour = "#00512B";
                    break;
                default:
                    colour = "#0000FF";
                    break;
            }

            // The colour is set on the row, so both cells share it.
            row.addAttribute(new Attribute("style", "color:" + colour)); //$NON-NLS-1$ //$NON-NLS-2$
            table.appendChild(row);

            final Element timestamp = new Element("td"); //$NON-NLS-1$
            // nowrap keeps each timestamp and message on one line, so long messages widen the
            // table rather than wrapping.
            timestamp.addAttribute(new Attribute("nowrap", "true")); //$NON-NLS-1$ //$NON-NLS-2$
            row.appendChild(timestamp);
            // Uses Date.toString, so the timestamp appears in the JVM default time zone and that
            // method's fixed English format, not in the report locale.
            timestamp.appendChild(consoleEvent.getTimestamp().toString());

            final Element message = new Element("td"); //$NON-NLS-1$
            message.addAttribute(new Attribute("nowrap", "true")); //$NON-NLS-1$ //$NON-NLS-2$
            row.appendChild(message);
            message.appendChild(consoleEvent.getMessage());
        }

        BufferedWriter writer = null;
        try {
            // Element.toXML serialises only the element tree, with no XML declaration; the writer
            // encodes it as UTF-8.
            writer = new BufferedWriter(new FileWriterWithEncoding(f, "utf-8")); //$NON-NLS-1$
            writer.write(html.toXML());
        } catch (final IOException e) {
            // Write failures are only logged, so the caller carries on and the file may be missing
            // or partly written.
            log.log(Level.SEVERE, "Failed to write to console log report file", e); //$NON-NLS-1$
        } finally {
            // Closing happens in finally so the file handle is released even when the write fails.
            if (writer != null) {
                try {
                    writer.close();
                } catch (final IOException e) {
                    log.log(Level.WARNING, "Failed to close console log report file writer", e); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Returns the bin column for the execution and type, or null when there is no row, no
     * connection, or an SQL error. When several rows match, the loop overwrites the value each
     * time, so the last row read wins. For example, two matching rows give the second row's bytes.
     */
    private byte[] getResults(final long executionId, final String type) {
        byte[] xmlBytes = null;
        Connection connection = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            connection = dataSource.getConnection();
            // A null connection ends the method early; the finally block still runs and finds
            // nothing to close.
            if (connection == null) {
                return null;
            }

            stmt = connection.prepareStatement("SELECT bin FROM coverage WHERE EXECUTION_ID=? AND type=?"); //$NON-NLS-1$
            stmt.setObject(1, executionId);
            stmt.setString(2, type);

            rs = stmt.executeQuery();
            while (rs.next()) {
                xmlBytes = rs.getBytes(1);
            }
        }
        catch (final SQLException e) {
            log.log(Level.SEVERE, "SQLException", e); //$NON-NLS-1$
        }
        finally {
            // Resources are closed in reverse order of opening, each in its own try, so a failed
            // close of the result set still lets the statement and connection close.
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                }
                catch (final SQLException e) {
                    log.log(Level.SEVERE, "Failed to close result set", e);
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                    stmt = null;
                }
                catch (final SQLException e) {
                    log.log(Level.SEVERE, "Failed to close prepared statement", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                }
                catch (final SQLException e) {
                    log.log(Level.SEVERE, "Failed to close connection", e);
                }
            }
        }
        return xmlBytes;
    }

    /**
     * Writes a report from raw result bytes; unlike the other report paths, it does not check
     * whether the file already exists.
     */
    private void generateReport(final byte[] results, final Report report, final Locale locale) {
        File reportFile = new File(reportsDirectory, report.getLocalisedFilename(locale));
        // Null results mean nothing was stored for this type, so a localised "no results" page is
        // saved instead of running the stylesheet.
        if (results == null) {
            generateEmptyReport(reportFile, locale);
        } else {
            generateReport(new StreamSource(new ByteArrayInputStream(results)), report.getStylesheet(), locale, reportFile, null);
        }
    }

    /**
     * Generate the report and save it to {@code reportFile}; if an error occurs an error report is saved instead.
     */
    private void generateReport(final Source source, final URL stylesheet, final Locale locale, final File reportFile, final Map<String, ? extends Object> customParameters) {

        // "locale" is always set to the BCP 47 tag, for example "en-GB". Custom entries are added
        // afterwards, so a custom "locale" key would replace it.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("locale", locale.toLanguageTag()); //$NON-NLS-1$
        if (customParameters != null) {
            parameters.putAll(customParameters);
        }

        String html = null;
        // A missing source or stylesheet does not stop the report; the default page is saved under
        // the same file name.
        if (source != null && stylesheet != null) {

            InputStream xsltStream = null;
            try {

                // The URI is taken before the stream is opened and becomes the stylesheet's system
                // id, so relative includes and imports resolve against the stylesheet's own
                // location.
                URI resolvedURI = stylesheet.toURI();
                xsltStream = stylesheet.openStream();

                log.fine("Loading stylesheet: " + resolvedURI); //$NON-NLS-1$

                // asSource returns null on a SAX setup failure, and transform then throws
                // IllegalArgumentException. That type is not caught here, so it reaches the
                // caller's catch and no file is written for this report.
                html = transform(source, asSource(xsltStream, resolvedURI, locale), new MyURIResolver(locale), parameters);
            }
            catch (URISyntaxException e) {
                log.log(Level.SEVERE, "Failed to get URI for stylesheet", e); //$NON-NLS-1$
                // Each caught failure becomes an exception page, so a report file is still written
                // and shows the error text.
                html = getExceptionHtml(e, locale);
            } catch (TransformerConfigurationException e) {
                log.log(Level.WARNING, "Caught a TransformerConfigurationException", e); //$NON-NLS-1$
                html = getExceptionHtml(e, locale);
            } catch (TransformerException e) {
                log.log(Level.WARNING, "Caught a TransformerException", e); //$NON-NLS-1$
                html = getExceptionHtml(e, locale);
            } catch (IOException e) {
                log.log(Level.WARNING, "Caught an IOException", e); //$NON-NLS-1$
                html = getExceptionHtml(e, locale);
            } finally {
                // Closed in finally because the SAX source reads from this stream during the
                // transform; closing it earlier would cut off the stylesheet.
                if (xsltStream != null) {
                    try {
                        xsltStream.close();
                    } catch (IOException e) {
                        log.log(Level.SEVERE, "Failed to close the XSLT stream.", e);
                    }
                }
            }

        } else {
            html = getDefaultHtml(locale);
        }

        try {
            // html is set on every path that reaches here. It is saved as UTF-8, overwriting any
            // existing file and creating missing parent directories.
            save(html.getBytes("UTF-8"), reportFile);
        } catch (IOException ex) {
            log.log(Level.SEVERE, "IO Exception", ex);
        }

    }

    /**
     * Save failures are logged with the path and are not thrown, so the sibling reports are still
     * attempted.
     */
    private void generateEmptyReport(final File reportFile, final Locale locale) {
        try {
            save(getNoResultsHtml(locale).getBytes("UTF-8"), reportFile); //$NON-NLS-1$
        } catch (IOException e) {
            log.log(Level.SEVERE, "Could not save empty report file " + reportFile.getPath(), e);
        }
    }

    private String getNoResultsHtml(final Locale locale) {
        // The locale sets only the lang attribute; the message text comes from ResultsNLSResources
        // without passing this locale.
        return "<HTML lang=\"" + locale.toLanguageTag() + "\"><HEAD><META http-equiv=\"Content-Type\" content=\"text/xml; charset=UTF-8\"></META></HEAD><BODY><H1>"
                + ResultsNLSResources.getInstance().get("Results_noReport") + "</H1></BODY></HTML>"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String getDefaultHtml(final Locale locale) {
        // Used when there is no source or no stylesheet, as opposed to the "no results" page used
        // for missing stored data.
        return "<HTML lang=\"" + locale.toLanguageTag() + "\"><HEAD><META http-equiv=\"Content-Type\" content=\"text/xml; charset=UTF-8\"></META></HEAD><BODY><H1>"
                + ResultsNLSResources.getInstance().get("Results_noReportDefault") + "</H1></BODY></HTML>"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String getExceptionHtml(final Exception e, final Locale locale) {
        // Shows the same heading as the "no results" page, followed by an explanation and the
        // exception's toString inside a PRE marked with undetermined language.
        return "<HTML lang=\"" + locale.toLanguageTag() + "\"><HEAD><META http-equiv=\"Content-Type\" content=\"text/xml; charset=UTF-8\"></META></HEAD><BODY><H1>" //$NON-NLS-1$
                + ResultsNLSResources.getInstance().get("Results_noReport")
                + "</H1>"
                + ResultsNLSResources.getInstance().get("Results_noReportException")
                + "<PRE lang=\"und\">"
                + e
                + "</PRE></BODY></HTML>"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Resolver given to the transformer factory, and so used for the stylesheet's own includes and
     * for document() calls. Execution pseudo-schemes are tried first. Anything else is resolved
     * relative to the base, loaded through SAX with the localising entity resolver when it names
     * an .xsl file, and otherwise returned as a plain StreamSource.
     */
    class MyURIResolver extends BasicObservableURIResolver {

        /**
         * Passed to each LocalisingEntityResolver created for included stylesheets, so entities in
         * them localise the same way as in the main stylesheet.
         */
        private final Locale locale;

        public MyURIResolver(final Locale locale) {
            this.locale = locale;
        }

        @Override
        public Source resolve(final String href, final String base) throws TransformerException {
            try {
                // An href that is not a valid URI throws URISyntaxException, which is logged below
                // and yields null. Under JAXP, null tells the processor to try resolving the href
                // itself.
                URI uri = new URI(href);
                // Null here means the href is not an execution pseudo-URI. A recognised scheme
                // always yields text, at least "<Running/>".
                String source = resolveExecution(uri);
                if (source == null) {
                    if (!uri.isAbsolute()) {
                        // The base must be an absolute URL. For example, base "file:/r/main.xsl"
                        // with href "common.xsl" gives "file:/r/common.xsl". A null or relative
                        // base throws MalformedURLException, and the method returns null.
                        URL url = new URL(new URL(base), href);
                        uri = url.toURI();
                        log.log(Level.FINEST, "Resolved href=" + href + " base=" + base + " -> " + uri);
                    }

                    // The check uses the original href, not the resolved URI, and compares the
                    // extension FileUtilities returns with "xsl" case-sensitively.
                    if (FileUtilities.getExtension(href).equals("xsl")) {
                        try {
                            SAXSource saxSource = new SAXSource(new InputSource(uri.toString()));
                            XMLReader reader = XMLReaderFactory.createXMLReader();
                            reader.setEntityResolver(new LocalisingEntityResolver(locale));
                            saxSource.setXMLReader(reader);
                            saxSource.setSystemId(uri.toString());
                            return saxSource;
                        } catch (SAXException s) {
                            // If no SAX reader can be created the error is logged and the code
                            // falls through to a plain StreamSource for the same URI.
                            log.log(Level.SEVERE, null, s);
                        }
                    }

                    // Otherwise we should have a normal file:// uri
                    return new StreamSource(uri.toString());
                }
                // The inherited resolved method is called only for execution pseudo-URIs, not for
                // ordinary files.
                resolved(href, base, source);
                // The generated XML is returned as a StringReader source, so it has no system id
                // of its own.
                return new StreamSource(new StringReader(source));
            }
            catch (NumberFormatException e) {
                log.log(Level.SEVERE, "NumberFormatException", e); //$NON-NLS-1$
            }
            catch (URISyntaxException e) {
                log.log(Level.SEVERE, "URISyntaxException", e); //$NON-NLS-1$
            }
            catch (MalformedURLException e) {
                log.log(Level.SEVERE, "MalformedURLException", e); //$NON-NLS-1$
            }
            return null;
        }

        /**
         * Parses "scheme:number" pseudo-URIs. For "scenario-execution-data:7" the scheme selects
         * the suite query and 7 is the id. A part that is not a long, such as "foo.xml", returns
         * null even for a known scheme. A number with an unknown or missing scheme also returns
         * null.
         */
        private String resolveExecution(final URI uri) {
            String source = null;
            String scheme = uri.getScheme();

            long executionId;
            try {
                // Parsing comes before the scheme check, so a relative href that is only digits
                // still reaches the scheme test and returns null there.
                executionId = Long.parseLong(uri.getSchemeSpecificPart());
            } catch (NumberFormatException e) {
                return null;
            }

            if ("test-execution-data".equals(scheme)) {
                source = resolveTestExecution(executionId);
            } else if ("stub-execution-data".equals(scheme)) {
                source = resolveStubExecution(executionId);
            } else if ("scenario-execution-data".equals(scheme)) {
                source = resolveSuiteExecution(executionId);
            } else if ("action-execution-data".equals(scheme)) {
                source = resolveActionExection(executionId);
            } else {
                return source; // null: if we don't recognise the scheme we won't do anything.
            }

            // A known scheme whose query found nothing still yields the "<Running/>" document, so
            // the stylesheet can show an in-progress state instead of the processor falling back
            // to its own loading.
            return source == null ? "<Running/>" : source;

        }
    }

    private String resolveStubExecution(final Number testExecutionId) {
        // Stub executions are stored the same way as test executions, so this is the same query
        // keyed by execution id.
        return resolveTestExecution(testExecutionId);
    }

    /**
     * Finds the root action execution linked to this execution through detail_execution, loads
     * that row and every descendant into a FauxResultSet in depth-first order with their tree
     * levels, and hands the rows to buildActionXML. Returns null when there is no detail row or
     * when any step fails.
     */
    private String resolveTestExecution(final Number testExecutionId) {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            cn = dataSource.getConnection();
            // The inner subselect must return at most one row; the correlated subselect fills the
            // fourth column with the action's unique id, or null when there is no action.
            stmt = cn.prepareStatement("SELECT ae.id, ae.parent_id, ae.received, (SELECT a.uniqueid FROM action a WHERE ae.action_id = a.id) FROM action_execution ae WHERE ae.id = ( select te.action_execution_id from detail_execution te where te.execution_id = ? )");
            // The id is bound as a string through toString rather than as a number.
            stmt.setString(1, testExecutionId.toString());
            rs = stmt.executeQuery();
            if (rs.next()) {
                FauxResultSet frs = new FauxResultSet();

                Long actionExecutionId = Long.valueOf(rs.getLong(1));
                int level = 1;
                // Row layout is fixed: id, parent_id, received bytes, level, uniqueid.
                // buildActionXML reads the received bytes, level and uniqueid as columns 3, 4 and
                // 5.
                frs.addRow(new Object[] {
                        /* (0) id */actionExecutionId,
                        /* (1) parent_id */Long.valueOf(rs.getLong(2)),
                        /* (2) received */rs.getBytes(3),
                        /* (3) level */Integer.valueOf(1),
                        /* (4) uniqueid */rs.getString(4)
                });
                // Descendants start one level below the root. They use the same connection, which
                // stays open until the finally block.
                resolveChildrenRecursively(cn, frs, actionExecutionId, level + 1);
                return buildActionXML(frs);
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
        }
        finally {
            try {
                // ResultSet.isClosed is a JDBC 4 method, so it is asked only when the driver
                // reports version 4 or later; otherwise, and when there is no connection, the
                // result set is closed without asking.
                if (rs != null && (!minJDBCVersion(cn, 4) || !rs.isClosed())) {
                    rs.close();
                    rs = null;
                }
            }
            catch (Throwable t) {
                log.log(Level.SEVERE, "Throwable", t);
            }
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            }
            catch (Throwable t) {
                log.log(Level.SEVERE, "Throwable", t);
            }
            try {
                if (cn != null) {
                    cn.close();
                    cn = null;
                }
            }
            catch (Throwable t) {
                log.log(Level.SEVERE, "Throwable", t);
            }
        }
        return null;
    }

    private static boolean minJDBCVersion(final Connection connection, final int version) throws SQLException {
        // A null connection counts as below any version; reading the metadata can throw
        // SQLException.
        return connection == null ? false : connection.getMetaData().getJDBCMajorVersion() >= version;
    }

    /**
     * Appends the children of one action execution, ordered by id, each immediately followed by
     * its own subtree, so the rows end in depth-first pre-order. Example: root 10 at level 1 with
     * children 11 and 14, where 11 has child 12, gives rows 10(1), 11(2), 12(3), 14(2). Each level
     * keeps its own statement and cursor open while its children are read.
     */
    private void resolveChildrenRecursively(final Connection cn, final FauxResultSet fauxResultSet, final Number actionExecutionId, final int level) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = cn.prepareStatement("SELECT ae.id, ae.parent_id, ae.received, (SELECT a.uniqueid FROM action a WHERE ae.action_id = a.id) FROM action_execution ae WHERE ae.parent_id = ? ORDER BY ae.id");
            stmt.setString(1, actionExecutionId.toString());
            rs = stmt.executeQuery();
            while (rs.next()) {
                fauxResultSet.addRow(new Object[] {
                        /* (0) id */Long.valueOf(rs.getLong(1)),
                        /* (1) parent_id */Long.valueOf(rs.getLong(2)),
                        /* (2) received */rs.getBytes(3),
                        /* (3) level */level,
                        /* (4) uniqueid */rs.getString(4)
                });
                // Recursing while this cursor is open keeps pre-order: a child's subtree is added
                // before the next sibling row is read.
                resolveChildrenRecursively(cn, fauxResultSet, Integer.valueOf(rs.getInt(1)), level + 1);
            }
        } finally {
            // Query exceptions are not caught here; they propagate to the top-level resolver after
            // this level's statement and result set are closed.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                log.log(Level.SEVERE, "Error closing resource.", e); //$NON-NLS-1$
            }
        }
    }

    /*
     * Suite.
     */

    private String resolveSuiteExecution(final Long id) {
        // A null result, from an unknown id or a failed query, propagates as null, which callers
        // turn into "<Running/>".
        ExecutedResourceDetails details = getExecutedSuiteDetailsOfExecutionPk(id);

        return serialiseSuiteExecution(details);
    }

    /**
     * Produces a TestSuite element holding a flat list of task elements, one per test found
     * anywhere in the scenario's tree. Returns null for null details. Reading the children can
     * trigger the lazy database fetch set up in getScenarioDetailsFactoryLazyChildren.
     */
    private String serialiseSuiteExecution(final ExecutedResourceDetails details) {
        if (details == null) {
            return null;
        }
        final Element scenario = fetchSuiteElement(details);
        final Collection<Element> tasks = new ArrayList<>();
        // Tasks are collected first and appended afterwards, so the element's attributes are
        // already set when the children are added.
        fetchTaskElements(details.getChildren(), tasks);
        for (Element task : tasks) {
            scenario.appendChild(task);
        }

        return scenario.toXML();
    }

    /**
     * Walks the tree post-order: descendants are added before the node itself. For a test T
     * containing a test U, the output is U then T. Nodes that are not tests add no element, but
     * their descendants are still visited.
     */
    private void fetchTaskElements(final List<AbstractExecutedResourceDetails> testDetails, final Collection<Element> target) {
        for (final ExecutedResourceDetails detail : testDetails) {
            fetchTaskElements(detail.getChildren(), target);
            if (detail instanceof ExecutedTestDetails) {
                final Element task = new Element("task");
                task.addAttribute(new Attribute("name", detail.getDisplayLabel()));
                // logLocation holds whatever the details object's toString returns.
                task.addAttribute(new Attribute("logLocation", detail.toString()));
                target.add(task);
            }
        }
    }

    /**
     * Loads the scenario execution with the lazy-children factory and returns the first row, or
     * null. A null id returns null without a query. A failed query also gives null, because
     * SuiteDetails turns SQL errors into an empty list.
     */
    private ExecutedScenarioDetails getExecutedSuiteDetailsOfExecutionPk(final Object scenarioExecId) {
        if (scenarioExecId == null) {
            return null;
        }
        // The select list order must match the thirteen column indexes that factoryScenarioDetails
        // reads.
        List<ExecutedScenarioDetails> match = new SuiteDetails("SELECT execution_id, start_time, end_time, scenario_name, scenario_id, suite_id, suite_name, label, lockby, lockdate, notes_pk, status, root_suite FROM " + getScenarioExecutionsSQL()
                + " WHERE execution_id = ? ORDER BY 1 DESC", getScenarioDetailsFactoryLazyChildren()) {
            @Override
            public void prepare(PreparedStatement preparedStatement) throws SQLException {
                // Bound with setObject, so the driver converts the value to the column type.
                preparedStatement.setObject(1, scenarioExecId);
            }
        }.execute();
        if (match.size() > 0) {
            return match.get(0);
        }
        return null;
    }

    /**
     * Only scenario details get resource and time attributes; any other details type yields an
     * empty TestSuite element.
     */
    private Element fetchSuiteElement(final ExecutedResourceDetails testSuiteDetails) {
        if (testSuiteDetails instanceof ExecutedScenarioDetails) {
            final Element scenario = new Element("TestSuite");
            scenario.addAttribute(new Attribute("resource", testSuiteDetails.getDisplayLabel()));
            // Times are formatted to whole seconds in the JVM default time zone. A new
            // SimpleDateFormat is made on each call.
            scenario.addAttribute(new Attribute("startTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(testSuiteDetails.getResult().getStartTime()))));
            // End time and duration are written only when a duration exists, so a scenario still
            // in progress shows only its start.
            if (testSuiteDetails.getResult().getDuration() != null) {
                scenario.addAttribute(new Attribute("endTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(testSuiteDetails.getResult().getEndTime()))));
                scenario.addAttribute(new Attribute("duration", Long.toString(testSuiteDetails.getResult().getDuration())));
            }
            return scenario;
        } else {
            return new Element("TestSuite");
        }
    }

    /**
     * Builds a derived table of scenario executions with their label, lock owner and time, note
     * marker, suite and status. The outer joins give nulls for missing parts, and notes_pk is
     * non-null only when a note row exists. A null alias becomes "scenario_executions"; the column
     * aliases are what the select in getExecutedSuiteDetailsOfExecutionPk names.
     */
    private String getScenarioExecutionsSQL(String alias) {
        if (alias == null) {
            alias = "scenario_executions"; //$NON-NLS-1$
        }
        return "(SELECT sce.execution_id execution_id, l.label label, u.username lockby, u.time lockdate, n.execution_id notes_pk, t.project_id project_pk, t.id suite_pk, t.uniqueid suite_id, t.display suite_name, s.display scenario_name, s.uniqueid scenario_id, e.start_time start_time, e.end_time end_time, "
                + " (SELECT display FROM status WHERE id = e.status_id) status," //$NON-NLS-1$
                + " (SELECT a.display FROM appmodelitem a, suite_execution s WHERE a.id = s.appmodelitem_id AND s.execution_id = coalesce(e.root_id, e.id)) root_suite" //$NON-NLS-1$
                + " FROM scenario s, scenario_execution sce, execution e LEFT OUTER JOIN execution_label l ON e.id = l.execution_id" //$NON-NLS-1$
                + " LEFT OUTER JOIN (" //$NON-NLS-1$
                + "  SELECT sue.execution_id, app.id, app.uniqueid, app.display, app.project_id FROM suite_execution sue, appmodelitem app WHERE sue.appmodelitem_id = app.id) t ON e.id = t.execution_id" //$NON-NLS-1$
                + " LEFT OUTER JOIN (" //$NON-NLS-1$
                + " SELECT el.execution_id, p.username, el.time FROM execution_lock el, person p WHERE el.person_id = p.id) u ON e.id = u.execution_id" //$NON-NLS-1$
                + " LEFT OUTER JOIN execution_note n ON e.id = n.execution_id" //$NON-NLS-1$
                + " WHERE e.id = sce.execution_id AND sce.scenario_id = s.id) " + alias; //$NON-NLS-1$
    }

    private String getScenarioExecutionsSQL() {
        return getScenarioExecutionsSQL(null);
    }

    /**
     * The first getChildren call on each instance runs fetchChildren once, under the instance's
     * monitor. The flag is set before fetching, so a failed fetch is not retried. A re-entrant
     * getChildren call on the same thread during the fetch returns the list as filled so far
     * instead of fetching again.
     */
    private ScenarioDetailsFactory getScenarioDetailsFactoryLazyChildren() {
        return new ScenarioDetailsFactory() {

            public ExecutedScenarioDetails newInstance(final AbstractExecutedResourceDetails parent, final Long scenarioExecutionId, final String scenarioId, final String scenario, final Long startTime, final Long endTime,
                    final Object notesPk, final String status, final String rootSuite) {
                // NotesSupport gets this ResultsSource as its notes source and a flag that is true
                // when the joined note key is non-null.
                return new ExecutedScenarioDetails(parent, scenarioExecutionId, scenarioId, scenario, startTime, endTime, new NotesSupport(ResultsSource.this, scenarioExecutionId, notesPk != null), status, rootSuite) {
                    private boolean fetched = false;

                    @Override
                    public List<AbstractExecutedResourceDetails> getChildren() {
                        synchronized (this) {
                            if (!fetched) {
                                fetched = true;
                                fetchChildren(this);
                            }
                        }
                        return super.getChildren();
                    }
                };
            }
        };
    }

    /**
     * Opens a connection, lets the subclass fill the children, and closes the connection on every
     * path. Null details or no data source make this a no-op, and SQL errors are only logged. The
     * parameter holds a details object despite its name.
     */
    private void fetchChildren(final AbstractExecutedResourceDetails scenarioExecutionId) {
        if (scenarioExecutionId == null || dataSource == null) {
            return;
        }
        Connection cn = null;
        try {
            cn = dataSource.getConnection();
            fetchChildren(cn, scenarioExecutionId);
        } catch (SQLException e) {
            log.log(Level.SEVERE, "SQLException", e);
        } finally {
            try {
                if (cn != null) {
                    cn.close();
                }
            } catch (SQLException e) {
                log.log(Level.SEVERE, "SQLException", e);
            }
        }
    }

    /**
     * Returns a mutable single-entry HashMap, so callers can add further entries later.
     */
    protected <K, V> Map<K, V> new_HashMap(K key, V value) {
        Map<K, V> map = new HashMap<K, V>();
        map.put(key, value);
        return map;
    }

    /**
     * Implementations add child details to the given details object using this connection. The
     * caller opens the connection and closes it after this returns.
     */
    abstract protected void fetchChildren(final Connection connection, final AbstractExecutedResourceDetails scenarioExecutionDetails);

    /**
     * Scenario details from this factory keep the inherited getChildren, so no extra query runs
     * when children are read.
     */
    protected ScenarioDetailsFactory getScenarioDetailsFactoryNoChildren() {
        return new ScenarioDetailsFactory() {

            public ExecutedScenarioDetails newInstance(final AbstractExecutedResourceDetails parent, final Long scenarioExecutionId, final String scenarioId, final String scenario, final Long startTime, final Long endTime,
                    final Object notesPk, final String status, final String rootSuite) {
                return new ExecutedScenarioDetails(parent, scenarioExecutionId, scenarioId, scenario, startTime, endTime, new NotesSupport(ResultsSource.this, scenarioExecutionId, notesPk != null), status, rootSuite);
            }
        };
    }

    protected Integer getInteger(final ResultSet rs, final int i) throws SQLException {
        // Returns null for SQL NULL instead of the 0 that getInt would give.
        return rs.getObject(i) == null ? null : Integer.valueOf(rs.getInt(i));
    }

    @Override
    public String getNotes(final Object executionId) {
        try {
            // Returns the note from the first row, or null when there is none. SQL errors are
            // rethrown unchecked, unlike setNotes, which only logs them.
            return new PooledQueryStatementExecutor<String>("SELECT note FROM execution_note WHERE execution_id = ?") {
                @Override
                protected void prepare(final PreparedStatement stmt) throws SQLException {
                    stmt.setObject(1, executionId);
                }

                @Override
                protected String execute(final ResultSet rs) throws SQLException {
                    if (rs.next()) {
                        return rs.getString(1);
                    }
                    return null;
                }
            }.execute();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean setNotes(final Object executionId, final String notes) {
        // Any non-blank text is saved as an upsert: an insert first, then an update if the insert
        // breaks a constraint, which SQLUtils takes to mean the row already exists. Blank or null
        // text deletes the note; for example, "  " deletes it and returns false. The return value
        // reflects only the input, not whether the database call succeeded.
        boolean isNotBlank = StringUtils.isNotBlank(notes);
        try {
            if (isNotBlank) {
                try {
                    X_insertNotes(executionId, notes);
                } catch (SQLException e) {
                    // Only constraint violations switch to an update; any other SQL error is
                    // rethrown and logged by the outer catch.
                    if (SQLUtils.isIntegrityConstraintViolation(e)) {
                        // row exists so update
                        X_updateNotes(executionId, notes);
                    } else {
                        throw e;
                    }
                }
            } else {
                X_deleteNotes(executionId);
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception", e);
        }
        return isNotBlank;
    }

    private void X_deleteNotes(final Object executionId) throws SQLException {
        // Deleting a note that does not exist affects no rows and is not an error here.
        new PooledUpdateStatementExecutor("DELETE FROM execution_note WHERE execution_id = ?") {
            @Override
            protected void prepare(final PreparedStatement stmt) throws SQLException {
                stmt.setObject(1, executionId);
            }
        }.execute();
    }

    private void X_updateNotes(final Object executionId, final String notes) throws SQLException {
        new PooledUpdateStatementExecutor("UPDATE execution_note SET note = ? WHERE execution_id = ?") {
            @Override
            protected void prepare(final PreparedStatement stmt) throws SQLException {
                stmt.setString(1, notes);
                stmt.setObject(2, executionId);
            }
        }.execute();
    }

    private void X_insertNotes(final Object executionId, final String notes) throws SQLException {
        // The insert runs before the update so the common case of a new note needs one statement.
        new PooledUpdateStatementExecutor("INSERT INTO execution_note( execution_id, note ) VALUES ( ?, ? )") {
            @Override
            protected void prepare(final PreparedStatement stmt) throws SQLException {
                stmt.setObject(1, executionId);
                stmt.setString(2, notes);
            }
        }.execute();
    }

    /*
     * Action.
     */
    private String resolveActionExection(final Number actionExecutionId) {
        // Same row loading as resolveTestExecution, but it starts at a given action execution id,
        // and the root is numbered level 2. Nesting depends only on level differences relative to
        // the first row, so the output shape is the same.
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            cn = dataSource.getConnection();
            // The query is keyed directly on the action execution id, without the detail_execution
            // lookup.
            stmt = cn.prepareStatement("SELECT ae.id, ae.parent_id, ae.received, (SELECT a.uniqueid FROM action a WHERE ae.action_id = a.id) FROM action_execution ae WHERE ae.id = ? ");
            stmt.setString(1, actionExecutionId.toString());
            rs = stmt.executeQuery();
            if (rs.next()) {
                FauxResultSet frs = new FauxResultSet();
                int level = 2;
                frs.addRow(new Object[] {
                        /* (0) id */Long.valueOf(rs.getLong(1)),
                        /* (1) parent_id */Long.valueOf(rs.getLong(2)),
                        /* (2) received */rs.getBytes(3),
                        /* (3) level */Integer.valueOf(2),
                        /* (4) uniqueid */rs.getString(4)
                });
                // The original Number id is passed down, so children are matched on this root's
                // id.
                resolveChildrenRecursively(cn, frs, actionExecutionId, level + 1);
                return buildActionXML(frs);
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, "Exception", e); //$NON-NLS-1$
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            }
            catch (SQLException e) {
                log.log(Level.SEVERE, "SQLException", e);
            }
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            }
            catch (SQLException e) {
                log.log(Level.SEVERE, "SQLException", e);
            }
            try {
                if (cn != null) {
                    cn.close();
                    cn = null;
                }
            }
            catch (SQLException e) {
                log.log(Level.SEVERE, "SQLException", e);
            }
        }
        return null;
    }

    /**
     * Turns the pre-ordered rows into one nested XML string. Column 3 holds the stored element,
     * column 4 its level, and column 5 an id that is added to the element's first tag. Returns
     * null when there are no rows or no row has stored XML.
     */
    private String buildActionXML(final ResultSet resultSet) throws Exception {
        if (resultSet.next()) {
            final StringBuilder sb = new StringBuilder();

            final Callable<Integer> depth = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // Reads whichever row the cursor is on now, so it must be called after each
                    // next.
                    return Integer.valueOf(resultSet.getInt(4));
                }
            };

            final Callable<String> xmlElement = new Callable<String>() {
                @Override
                public String call() throws Exception {

                    // A row with no stored XML contributes no tags; xmlElementNester then places
                    // that row's children directly inside its parent.
                    byte[] bytes = resultSet.getBytes(3);
                    if (bytes == null) {
                        return null;
                    }

                    String xml = new String(bytes, "utf-8");

                    String id = resultSet.getString(5);
                    if (StringUtils.isNotEmpty(id)) {
                        int insert = findIdInsertionPoint(xml);
                        if (insert != -1) {
                            // Example: stored "<step name=\"a\"/>" with id X1 becomes "<step
                            // name=\"a\" id=\"X1\"/>". The id text is inserted as given.
                            return xml.substring(0, insert) + " id=\"" + id + "\"" + xml.substring(insert);
                        }

                    }
                    return xml;
                }

                // Finds the first '>' that does not end a processing instruction. For a
                // self-closing tag it returns the index of '/', so the id goes before "/>". For
                // "<?xml version=\"1.0\"?><step>" it skips the declaration and returns the '>' of
                // step. It returns -1 when no such '>' exists, and the XML is then left unchanged.
                private int findIdInsertionPoint(final String xml) {
                    int insert = xml.indexOf('>');
                    while (insert != -1) {
                        char before = xml.charAt(insert - 1);
                        if ('/' == before) {
                            return insert - 1;
                        } else if ('?' != before) {
                            return insert;
                        }
                        insert = xml.indexOf('>', insert + 1);
                    }
                    return insert;
                }
            };

            // The first row's level is the base level for the whole document.
            xmlElementNester(sb, depth.call(), resultSet, depth, xmlElement);

            return sb.length() > 0 ? sb.toString() : null;
        }
        return null;
    }

    /**
     * Appends the rows from the cursor onward while their level is i or deeper. It returns the
     * level of the first row shallower than i, with the cursor on that row, or 0 when the rows run
     * out. Trace for 10(1), 11(2), 12(3), 14(2): 10 opens, 11 opens, 12 is appended whole and
     * level 2 is returned, 11 closes, 14 is appended, the rows end so 0 is returned, and 10
     * closes. The result is <10><11><12/></11><14/></10>.
     */
    private int xmlElementNester(final StringBuilder sb, final int i, final ResultSet resultSet, final Callable<Integer> depth, final Callable<String> xmlElementCallable) throws Exception {
        String xmlElement;
        do {
            // The element is read before next moves the cursor, because the level comparison needs
            // the following row.
            xmlElement = xmlElementCallable.call();
            // With no rows left the current element is complete as stored; 0 is below every real
            // level, so each caller up the chain also returns.
            if (false == resultSet.next()) {// end of results
                if (xmlElement != null) {
                    sb.append(xmlElement);
                }
                return 0;
            }
            int j = depth.call();
            // The next row is a child, so only the opening part is written now and the closing tag
            // is held until the children are done.
            if (j > i) {// process children
                String end = null;
                if (xmlElement != null) {
                    end = appendXMLHeaderAndReturnFooter(sb, xmlElement);
                }
                int k = xmlElementNester(sb, j, resultSet, depth, xmlElementCallable);
                if (xmlElement != null) {
                    sb.append(end);
                }
                // A returned level below i means the waiting row belongs to an ancestor, so it is
                // passed up. Otherwise the waiting row is treated as the next sibling at this
                // level and the loop reads it.
                if (k < i) {
                    return k;
                }
            } else if (i > j) {
                if (xmlElement != null) {
                    sb.append(xmlElement);
                }
                return j;
            } else {
                // Same level: the element is a complete sibling, and the loop moves to the next
                // row.
                if (xmlElement != null) {
                    sb.append(xmlElement);
                }
            }
        } while (true);
    }

    /**
     * Splits a complete element so children can be inserted, appending the opening part and
     * returning the closing tag. For the self-closing "<step name=\"a\"/>" it appends "<step
     * name=\"a\">" and returns "</step>"; the name ends at the first space, or at "/>" when there
     * is no attribute. For "<step>x</step>" it splits at the last '<', so children follow the
     * existing content.
     */
    private String appendXMLHeaderAndReturnFooter(final StringBuilder sb, final String string) {
        int close = string.lastIndexOf('>');
        // XML element open for write - self closing
        if ((string.lastIndexOf('/', close) + 1) == close) {
            sb.append(string, 0, close - 1).append('>');
            int start = string.indexOf('<');
            final int end = string.indexOf(' ', start);
            return "</" + string.substring(start + 1, (end != -1 && end <= close) ? end : close - 1) + ">";
        } else { // not self closing
            close = string.lastIndexOf('<');
            sb.append(string, 0, close);
            return string.substring(close);
        }
    }

    /**
     * The factory system properties and the timeout property are JVM-wide, and the warning lists
     * are static, so this state is shared across threads for the duration of the call. Arguments
     * are checked before any of it changes.
     */
    private static String transform(final Source xmlSource, final Source xsltSource, final URIResolver resolver, final Map<String, ? extends Object> parameters)
            throws TransformerConfigurationException, TransformerException {

        if (xmlSource == null) {
            throw new IllegalArgumentException("No XML data defined");
        }
        if (xsltSource == null) {
            throw new IllegalArgumentException("No Stylesheet defined");
        }

        X_clearWarnings();
        StringWriter outStream = new StringWriter();
        ErrorListener errors = null;
        // The previous values are kept so they can be put back, or removed if they were unset, in
        // the finally block.
        String oldTransformerFactory = setSystemProperty(TRANSFORMER_FACTORY_PROPERTY, SAXON_TRANSFORMER_FACTORY);
        String oldXPathFactory = setSystemProperty(XPATH_FACTORY_PROPERTY, SAXON_XPATH_FACTORY);
        TransformerFactory tFactory = TransformerFactory.newInstance();
        // error and fatalError only log and do not rethrow. Warnings are also added to the shared
        // static list that X_clearWarnings empties at the start of each transform.
        tFactory.setErrorListener(errors = new ErrorListener() {

            @Override
            public void error(final TransformerException te) throws TransformerException {
                log.log(Level.SEVERE, "Transformer exception", te);
            }

            @Override
            public void fatalError(final TransformerException te) throws TransformerException {
                log.log(Level.SEVERE, "Transformer exception", te);
            }

            @Override
            public void warning(final TransformerException te) throws TransformerException {
                log.log(Level.WARNING, "Transformer exception", te);
                s_warnings.add(te.toString());
            }
        });

        // Set on the factory so that it applies when the stylesheet's includes are compiled. Under
        // JAXP the transformer starts with the factory's resolver, so it also handles document()
        // calls at run time.
        if (resolver != null) {
            tFactory.setURIResolver(resolver);
        }

        // Construct a Transformer for the stylesheet.
        Transformer transformer = getTransformer(tFactory, xsltSource);
        // The same listener is attached to the transformer so that run-time errors are logged the
        // same way as compile-time ones.
        transformer.setErrorListener(errors);

        // Set the parameters
        if (parameters != null) {
            for (Map.Entry<String, ?> entry : parameters.entrySet()) {
                // Null values are skipped, so the stylesheet falls back to its own default; for
                // example, a null contextName leaves that parameter unset.
                if (entry.getValue() != null) {
                    transformer.setParameter(entry.getKey(), entry.getValue());
                }
            }
        }

        // Indentation is requested only when a resolver is given; generateReport, the only caller,
        // always passes one. The indent-amount key asks for three spaces.
        if (resolver != null) {
            transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "3"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");

        String newTimeout = Integer.toString(0);
        String oldTimeout = setSystemProperty(URL_TIMEOUT_PROPERTY, newTimeout);

        try {
            // Output is collected in memory and returned as one string; nothing is written to disk
            // here.
            transformer.transform(xmlSource, new StreamResult(outStream));
        } finally {
            // Restored even when the transform throws. A property that had no value before is
            // removed instead of set.
            resetSystemProperty(URL_TIMEOUT_PROPERTY, oldTimeout);
            resetSystemProperty(TRANSFORMER_FACTORY_PROPERTY, oldTransformerFactory);
            resetSystemProperty(XPATH_FACTORY_PROPERTY, oldXPathFactory);
        }

        return outStream.toString();
    }

    /**
     * Returns the previous value, or null when the property was unset, for resetSystemProperty.
     */
    private static String setSystemProperty(final String name, final String value) {
        String oldValue = System.getProperty(name);
        System.setProperty(name, value);
        return oldValue;
    }

    private static void resetSystemProperty(final String name, final String oldValue) {
        if (oldValue == null) {
            // Removing restores the unset state; setting an empty value would not.
            System.getProperties().remove(name);
        } else {
            System.setProperty(name, oldValue);
        }
    }

    /**
     * Wraps the stylesheet stream in a SAX source with the localising entity resolver and sets the
     * system id so relative references resolve. Returns null for a null stream or when no SAX
     * reader can be created.
     */
    private static Source asSource(final InputStream xslt, final URI resolvedURI, final Locale locale) {
        if (xslt != null) {
            try {
                SAXSource source = new SAXSource(new InputSource(xslt));
                XMLReader reader = XMLReaderFactory.createXMLReader();
                reader.setEntityResolver(new LocalisingEntityResolver(locale));
                source.setXMLReader(reader);
                if (resolvedURI != null) {
                    source.setSystemId(resolvedURI.toString());
                }
                return source;
            } catch (SAXException s) {
                log.log(Level.SEVERE, null, s);
            }
        }
        return null;
    }

    /*
     * Failed connections, cleared before each transform.
     */
    private static Map<URI, String> s_failedConnections = new HashMap<>();
    /*
     * There is a list of warnings/non-fatal errors with the file
     */
    private static List<String> s_warnings = new ArrayList<>();
    /**
     * Empties both static collections, which every instance and thread shares.
     */
    private static void X_clearWarnings() {
        s_warnings.clear();
        s_failedConnections.clear();
    }

    /**
     * A null stylesheet would give the JAXP identity transformer. A FactoryConfigurationError is
     * retried once, and only when canUnhackTibco could remove the SAX parser factory property;
     * otherwise the error is rethrown.
     */
    private static Transformer getTransformer(final TransformerFactory tFactory, final Source xsltSource) throws TransformerConfigurationException, FactoryConfigurationError {
        try {
            return xsltSource != null ? tFactory.newTransformer(xsltSource) : tFactory.newTransformer();
        } catch (FactoryConfigurationError fce) {
            // Retry once after removing the SAX parser factory system property.
            if (canUnhackTibco(fce)) {
                return xsltSource != null ? tFactory.newTransformer(xsltSource) : tFactory.newTransformer();
            } else {
                throw fce;
            }
        }
    }

    /**
     * Removing the property affects the whole JVM and is not undone. Returns false when the
     * property was not set, so the caller rethrows the original error instead of retrying.
     */
    private static boolean canUnhackTibco(final Object message) {
        String saxParserFactoryPropertyName = "javax.xml.parsers.SAXParserFactory";
        if (System.getProperty(saxParserFactoryPropertyName) != null) {
            System.getProperties().remove(saxParserFactoryPropertyName);
            log.log(Level.WARNING, "As a likely work-a-round the System property " + saxParserFactoryPropertyName + " was removed - retrying " + (message == null ? "" : message.toString()));
            return true;
        }
        return false;
    }

    /**
     * Save {@code data} to the file pointed to by {@code saveFile}, overwriting any existing file and creating any non-existing parent directories.
     */
    private static void save(final byte[] data, final File saveFile) throws IOException {
        // Delegates to the three-argument form with append set to false, so an existing file is
        // replaced.
        save(data, saveFile, false);
    }

    /**
     * Save {@code data} into the file pointed to by {@code saveFile}, creating any non-existing parent directories.
     * When {@code append} is {@code false}, this call will overwrite any existing file.
     * <p>
     * Any IOExceptions will be thrown.
     */
    @SuppressWarnings("resource")
    private static void save(final byte[] data, final File saveFile, final boolean append) throws IOException {
        // Null data or a null file is rejected before any file is touched.
        if (data == null) {
            throw new IllegalArgumentException("No data to save");
        }
        if (saveFile == null) {
            throw new IllegalArgumentException("No file to save data to");
        }

        OutputStream out = null;
        try {
            try {
                // Only a FileNotFoundException leads to creating the parent directories; a second
                // failure at the retry is thrown to the caller.
                out = new FileOutputStream(saveFile, append);
            } catch (final FileNotFoundException e) {

                final File parentDirectory = saveFile.getParentFile();
                if (parentDirectory != null) {
                    parentDirectory.mkdirs();
                }

                out = new FileOutputStream(saveFile, append);
            }
            // Closing the buffered wrapper also closes the file stream it wraps.
            out = new BufferedOutputStream(out);
            out.write(data);
            out.flush();
        } catch (final IOException e) {
            throw e;
        } finally {
            if (out != null) {
                // IOException
                out.close();
            }
        }
    }

    /**
     * Maps each result row to scenario details through the given factory. SQL errors are logged
     * and turned into an empty list, so callers see the same result for no match and for a failed
     * query.
     */
    protected class SuiteDetails extends PooledQueryStatementExecutor<List<ExecutedScenarioDetails>> {
        private final ScenarioDetailsFactory factory;

        public SuiteDetails(final String sql, final ScenarioDetailsFactory factory) {
            // The statement is bound to this instance's data source through
            // PooledQueryStatementExecutor.
            super(sql);
            this.factory = factory;
        }

        @Override
        protected List<ExecutedScenarioDetails> execute(final ResultSet rs) throws SQLException {
            List<ExecutedScenarioDetails> executionIds = new ArrayList<ExecutedScenarioDetails>();
            while (rs.next()) {
                executionIds.add(factoryScenarioDetails(rs, factory));
            }
            return executionIds;
        }

        @Override
        public List<ExecutedScenarioDetails> execute() {
            try {
                return super.execute();
            } catch (SQLException e) {
                log.log(Level.SEVERE, "SQLException", e);
                return Collections.emptyList();
            }
        }
    }

    /**
     * Binds the library update executor to this instance's data source, so callers supply only SQL
     * and the prepare step.
     */
    protected class PooledUpdateStatementExecutor extends UpdateStatementExecutor {
        public PooledUpdateStatementExecutor(String sql) {
            super(dataSource, sql);
        }
    }

    /**
     * Binds the library query executor to this instance's data source; subclasses implement
     * prepare and the result mapping.
     */
    protected abstract class PooledQueryStatementExecutor<T> extends QueryStatementExecutor<T> {
        public PooledQueryStatementExecutor(String sql) {
            super(dataSource, sql);
        }
    }

    /**
     * Reads the thirteen columns in select-list order: execution id, start, end, scenario name,
     * scenario id, suite id, suite name, label, lock owner, lock time, note key, status and root
     * suite. A row with a suite id gets a suite parent carrying the label and lock; without one
     * the scenario has no parent.
     */
    private ExecutedScenarioDetails factoryScenarioDetails(final ResultSet rs, final ScenarioDetailsFactory factory) throws SQLException {
        Long scenarioExecutionId = getLong(rs, 1);
        Long startTime = getLong(rs, 2);
        Long endTime = getLong(rs, 3);
        String scenario = rs.getString(4);
        String scenarioId = rs.getString(5);
        String resourceId = rs.getString(6);
        String display = rs.getString(7);
        String label = rs.getString(8);
        String lockBy = rs.getString(9);
        // getLong gives 0 for SQL NULL, so the lock date is used only when a lock owner is
        // present.
        long lockDate = rs.getLong(10);
        Object notesPk = rs.getObject(11);
        String status = rs.getString(12);
        String rootSuite = rs.getString(13);
        if (resourceId != null) {
            return factory.newInstance(factorySuiteDetails(null, display, resourceId, lockBy, lockBy == null ? null : new Date(lockDate), label), scenarioExecutionId, scenarioId, scenario, startTime, endTime, notesPk, status,
                    rootSuite);
        } else {

            return factory.newInstance(null, scenarioExecutionId, scenarioId, scenario, startTime, endTime, notesPk, status, rootSuite);
        }
    }

    protected Long getLong(final ResultSet rs, final int i) throws SQLException {
        // Returns null for SQL NULL instead of the 0 that getLong would give.
        return rs.getObject(i) == null ? null : Long.valueOf(rs.getLong(i));
    }

    /**
     * Protected, so subclasses can supply their own suite details type for parents built from
     * query rows.
     */
    protected ExecutedSuiteDetails factorySuiteDetails(final AbstractExecutedResourceDetails parent, final String suite, final String resourceId, final String lockedBy, final Date lockedDate, final String label) {
        return new ExecutedSuiteDetails(parent, suite, resourceId, label, lockedBy, lockedDate);
    }

    public final Iterable<ConsoleEvent> getConsoleEvents(long executionId) throws InterruptedException {
        // Uses a new executor and a result context named by the execution id's decimal string.
        return getConsoleEvents(Long.valueOf(executionId), new CancellablePreparedStatementExecutor(), new ResultContext(String.valueOf(executionId)));
    }

    /**
     * Loads the root action execution linked through detail_execution, gathers every descendant's
     * console events first, then parses the root's own console. Returns null, not an empty
     * collection, when there is no row, no events, or an error. An interruption is reported as
     * InterruptedException with the thread's interrupt flag cleared.
     */
    public Iterable<ConsoleEvent> getConsoleEvents(final Object executionId, final CancellablePreparedStatementExecutor executor, final ResultContext resultContext) throws InterruptedException {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            cn = dataSource.getConnection();
            // The outer join leaves the action columns null when no matching action exists, which
            // selects the context-free parse below.
            stmt = cn.prepareStatement("SELECT t.console, a.id, a.display, a.uniqueid, a.type, a.resource_id, t.pk FROM ( "
                    + "SELECT ae.id pk, ae.console console, ae.action_id action_id FROM action_execution ae WHERE ae.id = ( select te.action_execution_id from detail_execution te where te.execution_id = ? ) "
                    + ") t LEFT OUTER JOIN ( "
                    + "SELECT a.id, a.uniqueid, a.display, at.uniqueid as type, ai.uniqueid as resource_id "
                    + " FROM action a, actiontype at, appmodelitem ai "
                    + " WHERE a.appmodelitem_id = ai.id AND a.actiontype_id = at.id "
                    + ") a ON t.action_id = a.id ");
            stmt.setObject(1, executionId);
            rs = executor.executeQuery(stmt);
            Collection<ConsoleEvent> events = new ArrayList<>();
            if (rs.next()) {
                // Children are gathered before the root's own console, so the root's events come
                // last.
                X_getConsoleEventsRecursively(cn, events, rs.getLong(7), executor, resultContext);
                if (rs.getString(2) == null) {
                    deserialize(events, rs.getBytes(1));
                } else {
                    BasicActionDefinitionDescriptor descriptor = new BasicActionDefinitionDescriptor(rs.getString(4), rs.getString(3), null, rs.getString(5));
                    // The context carries an "action-execution-data:" link with the row's id, a
                    // form MyURIResolver can turn back into that action's XML.
                    deserialize(events, rs.getBytes(1), new ConsoleEventDeserialiseContext(descriptor, rs.getString(6), "action-execution-data:" + rs.getLong(7), resultContext));
                }

                return events.size() > 0 ? events : null;
            }
            return null;
        } catch (InterruptedException e) {
            // The flag is set again here so the check after the finally block sees it, clears it
            // and throws.
            Thread.currentThread().interrupt(); // will reset or throw
        } catch (Exception e) {
            log.log(Level.SEVERE, null, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (SQLException e) {
                log.log(Level.SEVERE, null, e);
            }
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (SQLException e) {
                log.log(Level.SEVERE, null, e);
            }
            try {
                if (cn != null) {
                    cn.close();
                    cn = null;
                }
            } catch (SQLException e) {
                log.log(Level.SEVERE, null, e);
            }
        }

        // Thread.interrupted also clears the flag. This catches an interrupt that reached this
        // thread during the work without an InterruptedException being thrown.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        return null;
    }

    /**
     * Adds the events of every child of the given action execution, going depth first and handling
     * each child's subtree before the child's own console. For root R with children A and B, where
     * A has child A1, the full order is A1, A, B, R. Exceptions other than interruption are
     * logged, and the walk goes on with the remaining siblings.
     */
    private void X_getConsoleEventsRecursively(final Connection cn, final Collection<ConsoleEvent> events, final Number actionExecutionId, final CancellablePreparedStatementExecutor executor, final ResultContext resultContext)
            throws InterruptedException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = cn.prepareStatement("SELECT t.console, a.id, a.display, a.uniqueid, a.type, a.resource_id, t.pk FROM ( "
                    + "SELECT ae.id pk, ae.console console, ae.action_id action_id FROM action_execution ae WHERE ae.parent_id = ? "
                    + ") t LEFT OUTER JOIN ( "
                    + "SELECT a.id, a.uniqueid, a.display, at.uniqueid as type, ai.uniqueid as resource_id "
                    + " FROM action a, actiontype at, appmodelitem ai "
                    + " WHERE a.appmodelitem_id = ai.id AND a.actiontype_id = at.id "
                    + ") a ON t.action_id = a.id ");
            stmt.setObject(1, actionExecutionId);
            rs = executor.executeQuery(stmt);
            // isInterrupted leaves the flag set, so the loop stops early and the check at the end
            // of the method still sees the interrupt.
            while (rs.next() && !Thread.currentThread().isInterrupted()) {
                X_getConsoleEventsRecursively(cn, events, Long.valueOf(rs.getLong(7)), executor, resultContext);
                if (rs.getString(2) == null) {
                    deserialize(events, rs.getBytes(1));
                } else {
                    BasicActionDefinitionDescriptor descriptor = new BasicActionDefinitionDescriptor(rs.getString(4), rs.getString(3), null, rs.getString(5));
                    deserialize(events, rs.getBytes(1), new ConsoleEventDeserialiseContext(descriptor, rs.getString(6), "action-execution-data:" + rs.getLong(7), resultContext));
                }
            }
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            log.log(Level.SEVERE, null, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
            } catch (SQLException e) {
                log.log(Level.SEVERE, null, e);
            }
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (SQLException e) {
                log.log(Level.SEVERE, null, e);
            }
        }
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    /**
     * Each child element of the root becomes one event built from its time, level and text
     * attributes. Null or empty bytes add nothing. A parse or attribute error is logged and stops
     * the loop, and events already added stay in the collection.
     */
    public static void deserialize(final Collection<ConsoleEvent> events, final byte[] bytes) {
        if (X_isNotEmpty(bytes)) {
            final Builder parser = new Builder();
            try {
                final Document doc = parser.build(new ByteArrayInputStream(bytes));
                final Elements lines = doc.getRootElement().getChildElements();
                for (int i = 0; i < lines.size(); i++) {
                    final Element element = lines.get(i);
                    events.add(new ConsoleEvent(ConsoleEvent.IDENTITY_RENDERER, readTime(element), readLevel(element), readText(element)));
                }
            } catch (Exception e) {
                log.log(Level.SEVERE, "Exception", e);
            }
        }
    }

    /**
     * Elements with any child node go through MESSAGE_DESERIALISER, and childless ones become
     * test-action events carrying the context's result context. XOM counts text nodes as children,
     * so an element containing only text also takes the deserialiser path.
     */
    public static void deserialize(final Collection<ConsoleEvent> events, final byte[] bytes, final ConsoleEventDeserialiseContext context) {
        if (X_isNotEmpty(bytes)) {
            final Builder parser = new Builder();
            try {
                final Document doc = parser.build(new ByteArrayInputStream(bytes));
                final Elements lines = doc.getRootElement().getChildElements();
                for (int i = 0; i < lines.size(); i++) {
                    final Element element = lines.get(i);
                    if (element.getChildCount() > 0) {// strings can't have children
                        events.add(MESSAGE_DESERIALISER.deserialize(element, context));
                    } else {
                        ResultContext resultContext = context.getResultContext();
                        events.add(new TestActionConsoleEvent(ConsoleEvent.IDENTITY_RENDERER, readTime(element), readLevel(element), readText(element), context.getDescriptor(), context.getTestResourceID(), resultContext));
                    }
                }
            } catch (Exception e) {
                log.log(Level.SEVERE, "Exception", e);
            }
        }
    }

    private static boolean X_isNotEmpty(final byte[] bytes) {
        return bytes != null && bytes.length > 0;
    }

    public static Date readTime(final Element element) {
        try {
            // Expects millisecond precision in this exact pattern and parses it in the JVM default
            // time zone; a parse failure is rethrown unchecked, which the deserialize methods log.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(element.getAttributeValue("time"));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    public static ConsoleEventType readLevel(final Element element) {
        // The attribute must be a decimal integer; anything else throws NumberFormatException,
        // which ends the calling deserialize loop.
        return ConsoleEventType.fromInt(Integer.parseInt(element.getAttributeValue("level")));
    }

    public static String readText(final Element element) {
        // Returns null when the element has no "text" attribute.
        return element.getAttributeValue("text");
    }

    /**
     * Builds the event from the element's attributes only, ignoring its children, and unlike the
     * childless branch it passes no result context.
     */
    private static final ConsoleEventDeserialiser MESSAGE_DESERIALISER = new ConsoleEventDeserialiser() {
        @Override
        public ConsoleEvent deserialize(final Element element, final ConsoleEventDeserialiseContext context) {
            return new TestActionConsoleEvent(ConsoleEvent.IDENTITY_RENDERER, readTime(element), readLevel(element), readText(element), context.getDescriptor(), context.getTestResourceID());
        }
    };

}
