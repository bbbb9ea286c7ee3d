package com.zaldarex.server.scheduling.client.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.scheduling.client.SchedulingClient;
import com.zaldarex.server.scheduling.shared.ScheduledTest;

import java.util.Date;

/**
 * Shows all tests which are scheduled to be run, with the timing information.
 * 
 * Also, allows scheduling-related actions to be performed on those tests.
 */
public class SchedulingView extends Composite implements ISchedulingView {

    private static final String TABLE_STYLE = "schedulingTable";
    private static final String TABLE_HEADING_STYLE = "schedulingTableHeading";
    private static final String ROW_STYLE_NAME = "schedulingRow";
    private static final String CONTROLS_PANEL_STYLE_NAME = "schedulingControlsPanel";

    /**
     * Hidden key column, placed last, holds each row's job name. findRow and every row lookup
     * depend on it, so each row, including the heading, must have a Label here.
     */
    private static final int KEY_COL = 7;
    private static final int TEST_COL = 0;
    private static final int EXPRESSION_COL = 1;    
    private static final int LAST_FIRE_COL = 2;       
    private static final int NEXT_FIRE_COL = 3;
    private static final int TARGET_AGENT_COL = 4;       
    private static final int RUNNING_COL = 5;
    private static final int CONTROLS_COL = 6;
    private static final int MAX_COLUMN = 7;
   
    interface SchedulingViewUiBinder extends UiBinder<Widget, SchedulingView> {
    }

    private static SchedulingViewUiBinder uiBinder = GWT
            .create(SchedulingViewUiBinder.class);

    /**
     * The table containing all the tests.
     */
    @UiField
    FlexTable scheduledTestsTable;

    /**
     * A label that contains a non-updated version of the current time. Just an
     * update in the UI - for display purposes only.
     */
    @UiField
    Label currentTime;

    /**
     * Keep a link between the presenter and the view.
     */
    private ISchedulingView.Presenter presenter;

    /**
     * Construct the scheduling view.
     */
    public SchedulingView() {
        // Binding fills the @UiField tables, so it must run before initTableHeadings touches
        // scheduledTestsTable.
        initWidget(uiBinder.createAndBindUi(this));

        initTableHeadings();
    }

    /**
     * Add the headings row for the table.
     */
    private void initTableHeadings() {

        // Empty heading cell keeps the key column present in row 0, matching the data rows.
        Label key = new Label("");
        scheduledTestsTable.setWidget(0, KEY_COL, key);
        
        Label host = new Label("Test");
        scheduledTestsTable.setWidget(0, TEST_COL, host);

        Label port = new Label("Scheduling Details");
        scheduledTestsTable.setWidget(0, EXPRESSION_COL, port);

        Label mode = new Label("Last Run");
        scheduledTestsTable.setWidget(0, LAST_FIRE_COL, mode);

        Label status = new Label("Next Run");
        scheduledTestsTable.setWidget(0, NEXT_FIRE_COL, status);

        Label agent = new Label("Agent");
        scheduledTestsTable.setWidget(0, TARGET_AGENT_COL, agent);

        Label edit = new Label("Status");
        scheduledTestsTable.setWidget(0, RUNNING_COL, edit);

        Label controls = new Label("Controls");
        scheduledTestsTable.setWidget(0, CONTROLS_COL, controls);

        scheduledTestsTable.getRowFormatter().addStyleName(0,
                TABLE_HEADING_STYLE);

        scheduledTestsTable.addStyleName(TABLE_STYLE);
    }

    /**
     * A new test has been added.
     * 
     * Create the new row, with the appropriate Last Run Time set.
     * 
     * @param test
     *            the test that was just added.
     */
    @Override
    public void addTest(ScheduledTest test) {

        // Appends after the heading and existing rows. The first test lands at row 1.
        final int row = scheduledTestsTable.getRowCount();

        Label key = new Label(test.getJobName());
        // Stays in the table only as the lookup key for findRow. It is never shown.
        key.setVisible(false);
        scheduledTestsTable.setWidget(row, KEY_COL, key);
        scheduledTestsTable.setWidget(row, TEST_COL, new Label(test
                .getTestName()));

        Label expressionLabel = new Label(test.getExpressionDescription());
        expressionLabel.setTitle(test.getExpression());
        scheduledTestsTable.setWidget(row, EXPRESSION_COL, expressionLabel);

        scheduledTestsTable
                .setWidget(row, NEXT_FIRE_COL, new Label(test.getNextFire()));

        scheduledTestsTable
                .setWidget(row, LAST_FIRE_COL, new Label(test.getLastFire()));

        String agentIp = test.getAgentIP();

        // getAgentIP must not be null, because startsWith is called on it below.
        if ("@Anywhere".equals(agentIp)) {
            agentIp = "Any Agent";
        }
        
        // Tag targets show as a spaced list, for example "@Tags:linux,fast" becomes "linux, fast".
        if (agentIp.startsWith("@Tags:")) {
            agentIp = agentIp.substring("@Tags:".length());
            agentIp = agentIp.replaceAll(",", ", ");
        }
        scheduledTestsTable.setWidget(row, TARGET_AGENT_COL, new Label(agentIp));

        ImageResource img;
        String imgTitle;
        if (test.isRunning()) {
            img = SchedulingClient.getResources().documentOut();
            imgTitle = "Running";
        } else {
            img = SchedulingClient.getResources().documentTime();
            imgTitle = "Scheduled";
        }
        Image runningImage = new Image(img);
        runningImage.getElement().getStyle().setVerticalAlign(Style.VerticalAlign.MIDDLE);
        runningImage.setAltText(imgTitle);
        runningImage.setTitle(imgTitle);
        scheduledTestsTable.setWidget(row, RUNNING_COL, runningImage);

        HorizontalPanel panel = buildControlPanel(test, row);
        scheduledTestsTable.setWidget(row, CONTROLS_COL, panel);

        scheduledTestsTable.getRowFormatter().setVerticalAlign(row,
                HasVerticalAlignment.ALIGN_MIDDLE);
        scheduledTestsTable.getRowFormatter().addStyleName(row,
                ROW_STYLE_NAME);
    }

    /**
     * Build the panel for each row that has handlers to pause/resume/delete/run
     * the tests via the presenter.
     * 
     * @param test
     *            the test to build the panel for.
     * @param row
     *            the row in the table.
     * @return the built panel.
     */
    private HorizontalPanel buildControlPanel(final ScheduledTest test, int row) {
        HorizontalPanel panel = new HorizontalPanel();
        panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        panel.getElement().getStyle().setPadding(0, Style.Unit.PX);

        final PushButton pause = new PushButton(new Image(SchedulingClient
                .getResources().pauseBlue()));
        pause.setTitle("Pause scheduling");

        // Handlers pass the job name rather than the row index, so they stay correct after other
        // rows are removed and the rest shift up. presenter is read when clicked, so setPresenter
        // must have been called before any click.
        pause.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
            	presenter.pauseClicked(test.getJobName());
            }
        });

        final PushButton play = new PushButton(new Image(SchedulingClient
                .getResources().playGreen()));
        play.setTitle("Resume scheduling");

        play.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
            	presenter.playClicked(test.getJobName());
            }
        });

        final PushButton delete = new PushButton(new Image(SchedulingClient
                .getResources().errorSmall()));
        delete.setTitle("Remove scheduling");

        delete.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
            	presenter.deleteClicked(test.getJobName());
            }
        });

        // Exactly one of pause and play is enabled, matching the paused state. updateTest keeps
        // the same rule.
        if (test.isPaused()) {
            pause.setEnabled(false);
            play.setEnabled(true);
        } else {
            pause.setEnabled(true);
            play.setEnabled(false);
        }

        PushButton runNow = new PushButton("Run Now");

        runNow.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                presenter.runNowClicked(test.getJobName());
            }
        });
        
        panel.add(pause);
        panel.add(play);
        panel.add(delete);
        panel.add(runNow);

        panel.addStyleName(CONTROLS_PANEL_STYLE_NAME);

        return panel;
    }

    /**
     * Set the presenter, who gets the clicks from this view.
     * 
     * @param presenter
     *            the presenter.
     */
    @Override
    public void setPresenter(ISchedulingView.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Remove all tests from the view.
     */
    @Override
    public void removeAllTests() {
        // removeAllRows also drops the heading row, so the headings must be rebuilt afterwards.
        scheduledTestsTable.removeAllRows();

        initTableHeadings();
    }

    /**
     * Handles updating the Tests - assumes only the pause/play buttons have
     * changed.
     * 
     * @param test
     *            the test that has been updated.
     */
    @Override
    public void updateTest(ScheduledTest test) {
        // Looked up by job name each time, because row indexes change as rows are removed.
        int row = findRow(test.getJobName());
        // Unknown tests are ignored. Only the pause and play states change. Other columns keep
        // their values from when the test was added.
        if (row != -1) {
            HorizontalPanel panel = (HorizontalPanel) scheduledTestsTable
                    .getWidget(row, CONTROLS_COL);

            // Relies on buildControlPanel adding pause at index 0 and play at index 1. Reordering
            // the panel breaks these casts.
            PushButton pause = (PushButton) panel.getWidget(0);
            PushButton play = (PushButton) panel.getWidget(1);

            pause.setEnabled(!test.isPaused());
            play.setEnabled(test.isPaused());
        }
    }

    /**
     * Remove a test from the panel.
     * 
     * @param test
     *            the test whose row is removed from this panel.
     */
    @Override
    public void removeTest(ScheduledTest test) {

        int row = findRow(test.getJobName());
        // Removing an unknown test does nothing. Later rows move up by one.
        if (row != -1) {
            scheduledTestsTable.removeRow(row);
        }

    }

    /**
     * Set the current time.
     */
    @Override
    public void updateCurrentTime() {
        // Set once per call and not refreshed automatically.
        currentTime.setText(new java.util.Date().toString());
    }

    /**
     * Locate the specified Test in the table.
     * 
     * @param key
     *            the job name of the Test, which is also the key of the Row.
     * @return the row that the Test is found in, or -1 if it is not found.
     */
    private int findRow(String key) {
        // Starts at 1 to skip the heading row. The first row whose key matches wins, so duplicate
        // job names resolve to the earliest row. Every row must hold a Label at KEY_COL or the
        // cast fails.
        for (int k = 1; k < scheduledTestsTable.getRowCount(); k++) {
            Label label = (Label) scheduledTestsTable.getWidget(k, KEY_COL);
            if (label.getText().equals(key)) {
                return k;
            }
        }
        return -1;
    }

}
