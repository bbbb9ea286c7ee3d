/*
 * Catalogues the HTML reports the results server can render. Each report is tied to a localised
 * display name, an XSL stylesheet resource and a file basename. Reports fall into a per-test group
 * and a per-scenario group by declaration order, and each lookup by basename searches only one
 * group. A localised filename is chosen by probing for a .dtd localisation resource named after
 * the stylesheet, falling back from the full locale to the language and then to the plain
 * filename.
 */
package com.zaldarex.server.results.server.service;

import com.zaldarex.server.results.server.nls.ResultsNLSResources;

import java.net.URL;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import res.ResourceLoader;

public enum Report {

    /**
     * Arguments are the message key for the display name, the stylesheet resource name without
     * extension, and the basename used in URLs and filenames. CONSOLE_LOG passes an empty
     * stylesheet name.
     */
    TEST_DETAILS("Results_suiteDetailedReport", "DetailedReport", "test-details"),
    CONSOLE_LOG("Results_consoleLog", "", "console-log"),
    SUMMARY("Results_suiteSummaryReport", "TestSuiteSummaryReport", "testsuite-summary"),
    TIBCO_ERRORS("Results_TIBCOBWErrorsReport", "TIBCOBusinessWorksErrorReport", "tibcobw-errors"),
    TIBCO_COVERAGE("Results_TIBCOBWCoverageReport", "TIBCOBusinessWorksCoverageReport", "tibcobw-coverage"),
    TIBCO_PERFORMANCE("Results_TIBCOBWPerformanceReport", "TIBCOBusinessWorksPerformanceReport", "tibcobw-performance"),
    WM_ERRORS("Results_webMethodsErrorsReport", "webMethodsIntegrationServerErrorReport", "wmis-errors"),
    WM_COVERAGE("Results_webMethodsCoverageReport", "webMethodsIntegrationServerCoverageReport", "wmis-coverage"),
    WM_PERFORMANCE("Results_webMethodsPerformanceReport", "webMethodsIntegrationServerPerformanceReport", "wmis-performance");

    /**
     * EnumSet.range follows declaration order, so TEST_REPORTS holds TEST_DETAILS and CONSOLE_LOG,
     * and SCENARIO_REPORTS holds the seven constants from SUMMARY to WM_PERFORMANCE. Inserting or
     * reordering constants changes which group a report belongs to.
     */
    public static final Set<Report> TEST_REPORTS = Collections.unmodifiableSet(EnumSet.range(TEST_DETAILS, CONSOLE_LOG));
    public static final Set<Report> SCENARIO_REPORTS = Collections.unmodifiableSet(EnumSet.range(SUMMARY, WM_PERFORMANCE));

    private static final String STYLESHEET_EXTENSION = ".xsl";
    private static final String LOCALISATION_EXTENSION = ".dtd";
    private static final String REPORT_EXTENSION = ".html";

    private final String displayName;
    private final String stylesheet;
    private final String basename;
    private final String filename;

    Report(final String key, final String stylesheet, final String basename) {
        // The display name is resolved once, when the enum is initialised, and then kept in the
        // field.
        this.displayName = ResultsNLSResources.getInstance().get(key);
        this.stylesheet = stylesheet;
        this.basename = basename;
        this.filename = basename + REPORT_EXTENSION;
    }

    public static Report lookupTestReport(final String basename) {
        return lookup(TEST_REPORTS, basename);
    }

    public static Report lookupScenarioReport(final String basename) {
        return lookup(SCENARIO_REPORTS, basename);
    }

    /**
     * Linear scan comparing exact, case-sensitive basenames. It returns null when nothing in the
     * group matches, including for a null basename, and the controller turns that null into a
     * NotFoundException.
     */
    private static Report lookup(final Set<Report> reports, final String basename) {
        for (Iterator<Report> it = reports.iterator(); it.hasNext(); ) {
            final Report report = it.next();
            if (report.basename.equals(basename)) {
                return report;
            }
        }
        return null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public URL getStylesheet() {
        return ResourceLoader.getResource(stylesheet + STYLESHEET_EXTENSION);
    }

    public String getFilename() {
        return filename;
    }

    public String getLocalisedRunningFilename(final Locale locale) {
        return "RUNNING-" + getLocalisedFilename(locale);
    }

    /**
     * For SUMMARY with locale fr_CA, this probes TestSuiteSummaryReport_fr_CA.dtd and returns
     * testsuite-summary_fr_CA.html if it exists. Otherwise it probes TestSuiteSummaryReport_fr.dtd
     * for testsuite-summary_fr.html, and otherwise it returns testsuite-summary.html.
     */
    public String getLocalisedFilename(final Locale locale) {
        final String localeString = locale.toString();
        if (localisationExists(localeString)) {
            return localName(basename, localeString) + REPORT_EXTENSION;
        }
        // The language-only fallback is tried only when the locale has a country, because for a
        // plain language locale toString already gave the language and it was just probed.
        if (hasCountry(locale) && localisationExists(locale.getLanguage())) {
            return localName(basename, locale.getLanguage()) + REPORT_EXTENSION;
        }
        return this.filename;
    }

    private boolean localisationExists(final String locale) {
        return ResourceLoader.getResource(localName(stylesheet, locale) + LOCALISATION_EXTENSION) != null;
    }

    private String localName(final String name, final String locale) {
        return name + "_" + locale;
    }

    private boolean hasCountry(final Locale locale) {
        return !"".equals(locale.getCountry());
    }
}
