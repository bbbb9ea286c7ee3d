/*
 * Defines the columns of the execution records grid. Each constant holds a header and an
 * indentable flag, and its ordinal is the column index. getCellValue dispatches a record through
 * two visitors to per-type hooks, and each hook returns empty HTML unless a constant overrides it.
 * NAME overrides every hook to show an icon with the name. STATUS covers only tests and stubs, and
 * the count and time columns replace getCellValue itself, bypassing the visitors.
 */
package com.zaldarex.server.results.client.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.HtmlTemplates;
import com.zaldarex.server.container.client.Mutable;
import com.zaldarex.server.container.client.widget.cells.LabelledIconSafeHtmlRenderer;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ContainerExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ContainerExecutionRecordVisitor;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ExecutionRecordVisitor;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ScenarioExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.StubExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.SuiteExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.TestCycleExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.TestExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.UnknownTypeExecutionRecord;

enum ExecutionRecordsGridColumn {

    /**
     * The only column built with indentable set to true.
     */
    NAME("Name", true) {
        // One renderer per constant, reused for every row the NAME column renders.
        private final LabelledIconSafeHtmlRenderer renderer = new LabelledIconSafeHtmlRenderer();

        @Override
        protected SafeHtml getCellValueForSuite(SuiteExecutionRecord suite) {
            final Pair<ImageResource, String> pair = new Pair<>(Client.getResources().suite(),
                    suite.getName());
            return renderer.render(pair);
        }

        @Override
        protected SafeHtml getCellValueForScenario(ScenarioExecutionRecord scenario) {
            final Pair<ImageResource, String> pair = new Pair<>(Client.getResources().scenario(),
                    scenario.getName());
            return renderer.render(pair);
        }

        @Override
        protected SafeHtml getCellValueForTestCycle(TestCycleExecutionRecord testCycle) {
            final Pair<ImageResource, String> pair = new Pair<>(Client.getResources().testCycle(),
                    testCycle.getName());
            return renderer.render(pair);
        }

        @Override
        protected SafeHtml getCellValueForTest(TestExecutionRecord test) {
            final Pair<ImageResource, String> pair = new Pair<>(Client.getResources().test(),
                    test.getName());
            return renderer.render(pair);
        }

        @Override
        protected SafeHtml getCellValueForStub(StubExecutionRecord stub) {
            final Pair<ImageResource, String> pair = new Pair<>(Client.getResources().stub(),
                    stub.getName());
            return renderer.render(pair);
        }

        @Override
        protected SafeHtml getCellValueForUnknownTypeRecord(UnknownTypeExecutionRecord record) {
            // Unknown records get the escaped name alone, with no icon.
            return SafeHtmlUtils.fromString(record.getName());
        }
    },
    /**
     * Containers and unknown records keep the inherited empty hooks, so their status cells are
     * blank.
     */
    STATUS("Status") {

        @Override
        protected SafeHtml getCellValueForTest(TestExecutionRecord test) {
            return getStatusValue(test.getStatus());
        }

        @Override
        protected SafeHtml getCellValueForStub(StubExecutionRecord stub) {
            return getStatusValue(stub.getStatus());
        }

        // Compares case-insensitively but shows the original text, e.g. "PASSED" goes through
        // passedText and stays "PASSED"; null yields empty HTML, and any other value is escaped
        // plain text.
        private SafeHtml getStatusValue(String status) {
            // The template instance is created again on every call.
            final HtmlTemplates htmlTemplates = GWT.create(HtmlTemplates.class);
            if (status == null) {
                return SafeHtmlUtils.EMPTY_SAFE_HTML;
            } else if ("Failed".equalsIgnoreCase(status)) {
                return htmlTemplates.failedText(status);
            } else if ("Passed".equalsIgnoreCase(status)) {
                return htmlTemplates.passedText(status);
            } else {
                return SafeHtmlUtils.fromString(status);
            }
        }
    },
    /**
     * Overriding getCellValue skips the visitor, so every record type, containers included, shows
     * its count.
     */
    TOTAL_ITERATIONS("Total iterations") {
        @Override
        public SafeHtml getCellValue(ExecutionRecord resource) {
            return SafeHtmlUtils.fromString(String.valueOf(resource.getTotalIterations()));
        }
    },
    PASSED("Passed") {
        @Override
        public SafeHtml getCellValue(ExecutionRecord resource) {
            return SafeHtmlUtils.fromString(String.valueOf(resource.getPassedCount()));
        }
    },
    FAILED("Failed") {
        @Override
        public SafeHtml getCellValue(ExecutionRecord resource) {
            return SafeHtmlUtils.fromString(String.valueOf(resource.getFailedCount()));
        }
    },
    START_TIME("Start time") {
        @Override
        public SafeHtml getCellValue(ExecutionRecord resource) {
            // The stored time string is only HTML-escaped, not reformatted.
            return SafeHtmlUtils.fromString(resource.getStartTime());
        }
    },
    END_TIME("End time") {
        @Override
        public SafeHtml getCellValue(ExecutionRecord resource) {
            return SafeHtmlUtils.fromString(resource.getEndTime());
        }
    };

    private String header;
    private boolean indentable;

    /**
     * Columns built with a header alone are not indentable.
     */
    private ExecutionRecordsGridColumn(String header) {
        this(header, false);
    }

    private ExecutionRecordsGridColumn(String header, boolean indentable) {
        this.header = header;
        this.indentable = indentable;
    }

    /**
     * The anonymous visitors cannot assign a local variable, so the result goes into a Mutable
     * that starts as empty HTML; if accept calls no visit method, empty HTML is returned.
     * Container records get a second dispatch to tell scenario, suite and test cycle apart.
     */
    public SafeHtml getCellValue(final ExecutionRecord resource) {
        final Mutable<SafeHtml> value = new Mutable<>(SafeHtmlUtils.EMPTY_SAFE_HTML);
        resource.accept(new ExecutionRecordVisitor() {

            @Override
            public void visit(ContainerExecutionRecord scenario) {
                scenario.accept(new ContainerExecutionRecordVisitor() {

                    @Override
                    public void visit(ScenarioExecutionRecord scenario) {
                        value.setValue(getCellValueForScenario(scenario));
                    }

                    @Override
                    public void visit(SuiteExecutionRecord suite) {
                        value.setValue(getCellValueForSuite(suite));
                    }

                    @Override
                    public void visit(TestCycleExecutionRecord testCycle) {
                        value.setValue(getCellValueForTestCycle(testCycle));
                    }
                });
            }

            @Override
            public void visit(TestExecutionRecord test) {
                value.setValue(getCellValueForTest(test));
            }

            @Override
            public void visit(StubExecutionRecord stub) {
                value.setValue(getCellValueForStub(stub));
            }

            @Override
            public void visit(UnknownTypeExecutionRecord record) {
                value.setValue(getCellValueForUnknownTypeRecord(record));
            }
        });
        return value.getValue();
    }

    /**
     * Default hooks return empty HTML, so a constant overrides only the record types it shows.
     */
    protected SafeHtml getCellValueForSuite(SuiteExecutionRecord suite) {
        return SafeHtmlUtils.EMPTY_SAFE_HTML;
    }

    protected SafeHtml getCellValueForScenario(ScenarioExecutionRecord scenario) {
        return SafeHtmlUtils.EMPTY_SAFE_HTML;
    }

    protected SafeHtml getCellValueForTestCycle(TestCycleExecutionRecord testCycle) {
        return SafeHtmlUtils.EMPTY_SAFE_HTML;
    }

    protected SafeHtml getCellValueForTest(TestExecutionRecord test) {
        return SafeHtmlUtils.EMPTY_SAFE_HTML;
    }

    protected SafeHtml getCellValueForStub(StubExecutionRecord stub) {
        return SafeHtmlUtils.EMPTY_SAFE_HTML;
    }

    protected SafeHtml getCellValueForUnknownTypeRecord(UnknownTypeExecutionRecord record) {
        return SafeHtmlUtils.EMPTY_SAFE_HTML;
    }

    /**
     * The index follows declaration order, so reordering the constants changes which column each
     * one fills.
     */
    public int getColumnIndex() {
        return ordinal();
    }

    public String getHeader() {
        return header;
    }

    public boolean isIndentable() {
        return indentable;
    }
}
