/*
 * A GWT widget that lists scheduled tests in a FlexTable, with a heading row at index 0 and one
 * row per test below it. Each test row keeps its job name in a hidden label in KEY_COL, and
 * findRow scans those labels so updateTest and removeTest can locate the row. Button clicks pass
 * the job name to the Presenter given to setPresenter, which must be set before any button is
 * clicked. removeAllTests clears the table and rebuilds the heading row, so the next addTest again
 * starts at row 1.
 */
package com.zaldarex.server.scheduling.client.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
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

public class SchedulingView extends Composite implements ISchedulingView {

	/**
	 * Constants
	 */

	private static final String TABLE_STYLE = "schedulingTable";
	private static final String TABLE_HEADING_STYLE = "schedulingTableHeading";
	private static final String ROW_STYLE_NAME = "schedulingRow";
	private static final String CONTROLS_PANEL_STYLE_NAME = "schedulingControlsPanel";

	/**
	 * The visible columns run from TEST_COL at 0 to CONTROLS_COL at 5, so the hidden key column at
	 * 6 comes after the controls and equals MAX_COLUMN.
	 */
	private static final int KEY_COL = 6;
	private static final int TEST_COL = 0;
	private static final int EXPRESSION_COL = TEST_COL + 1;
	private static final int LAST_FIRE_COL = EXPRESSION_COL + 1;
	private static final int NEXT_FIRE_COL = LAST_FIRE_COL + 1;
	private static final int TARGET_AGENT_COL = NEXT_FIRE_COL + 1;
	private static final int CONTROLS_COL = TARGET_AGENT_COL + 1;
	private static final int MAX_COLUMN = CONTROLS_COL + 1;

	/**
	 * UiBinder
	 */

	interface SchedulingViewUiBinder extends UiBinder<Widget, SchedulingView> {
	}

	private static SchedulingViewUiBinder uiBinder = GWT.create(SchedulingViewUiBinder.class);

	/**
	 * Fields
	 */

	@UiField
	FlexTable scheduledTestsTable;

	@UiField
	Label currentTime;

	private Presenter presenter;

	/**
	 * Constructor
	 */

	public SchedulingView() {
		// The UiBinder call binds scheduledTestsTable and currentTime, so it must run before the
		// width and heading setup that uses the table.
		initWidget(uiBinder.createAndBindUi(this));

		initColumnWidths();
		initTableHeadings();
	}

	private void initColumnWidths() {
		// The visible column widths add up to 100% (10+15+20+20+10+25), and the hidden key column
		// takes a nominal 1% on top of that.
		scheduledTestsTable.getColumnFormatter().setWidth(KEY_COL, "1%");
		scheduledTestsTable.getColumnFormatter().setWidth(TEST_COL, "10%");
		scheduledTestsTable.getColumnFormatter().setWidth(EXPRESSION_COL, "15%");
		scheduledTestsTable.getColumnFormatter().setWidth(LAST_FIRE_COL, "20%");
		scheduledTestsTable.getColumnFormatter().setWidth(NEXT_FIRE_COL, "20%");
		scheduledTestsTable.getColumnFormatter().setWidth(TARGET_AGENT_COL, "10%");
		scheduledTestsTable.getColumnFormatter().setWidth(CONTROLS_COL, "25%");
	}

	/**
	 * Fills row 0 with the headings; the empty key heading keeps the table's column count
	 * consistent with the data rows.
	 */
	private void initTableHeadings() {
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

		Label controls = new Label("Controls");
		scheduledTestsTable.setWidget(0, CONTROLS_COL, controls);

		scheduledTestsTable.getRowFormatter().addStyleName(0, TABLE_HEADING_STYLE);
		scheduledTestsTable.addStyleName(TABLE_STYLE);
	}

	@Override
	public void addTest(final ScheduledTest test) {
		// The new row is appended at the current row count; for example, with the heading row and
		// two tests the count is 3, so the test goes to row 3.
		int row = scheduledTestsTable.getRowCount();

		Label key = new Label(test.getJobName());
		// The job name is hidden because it serves only as the lookup key for findRow.
		key.setVisible(false);
		scheduledTestsTable.setWidget(row, KEY_COL, key);

		scheduledTestsTable.setWidget(row, TEST_COL, new Label(test.getTestName()));

		Label expressionLabel = new Label(test.getExpressionDescription());
		// The label shows the readable description and shows the raw expression as a hover
		// tooltip.
		expressionLabel.setTitle(test.getExpression());
		scheduledTestsTable.setWidget(row, EXPRESSION_COL, expressionLabel);

		setNextFireColumn(test, row, true);

		scheduledTestsTable.setWidget(row, LAST_FIRE_COL, new Label(test.getLastFire()));

		String agentIp = test.getAgentIP();
		// Converts the agent target for display: "@Anywhere" becomes "Any Agent", and "@Tags:a,b"
		// becomes "a, b".
		if ("@Anywhere".equals(agentIp)) {
			agentIp = "Any Agent";
		}
		if (agentIp.startsWith("@Tags:")) {
			agentIp = agentIp.substring("@Tags:".length());
			agentIp = agentIp.replaceAll(",", ", ");
		}
		scheduledTestsTable.setWidget(row, TARGET_AGENT_COL, new Label(agentIp));

		HorizontalPanel panel = buildControlPanel(test, row);
		scheduledTestsTable.setWidget(row, CONTROLS_COL, panel);

		scheduledTestsTable.getRowFormatter().setVerticalAlign(row,
				HasVerticalAlignment.ALIGN_MIDDLE);

		scheduledTestsTable.getRowFormatter().addStyleName(row, ROW_STYLE_NAME);
	}

	/**
	 * A paused test shows "Suspended" whatever nextFireKnown says; updateTest passes false, so a
	 * running test shows "Calculating..." until the row is added again with the real value.
	 */
	private void setNextFireColumn(ScheduledTest test, int row, boolean nextFireKnown) {
		Label nextFireLabel;
		if (test.isPaused()) {
			nextFireLabel = new Label("Suspended");
			nextFireLabel.getElement().getStyle().setFontStyle(Style.FontStyle.ITALIC);
		} else {
			if (nextFireKnown) {
				nextFireLabel = new Label(test.getNextFire());
			} else {
				nextFireLabel = new Label("Calculating...");
				nextFireLabel.getElement().getStyle().setFontStyle(Style.FontStyle.ITALIC);
			}
		}
		scheduledTestsTable.setWidget(row, NEXT_FIRE_COL, nextFireLabel);
	}

	private HorizontalPanel buildControlPanel(final ScheduledTest test, final int row) {
		HorizontalPanel panel = new HorizontalPanel();
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		panel.getElement().getStyle().setPadding(0, Style.Unit.PX);

		PushButton pause = new PushButton(new Image(SchedulingClient.getResources().pauseBlue()));
		pause.setTitle("Pause scheduling");
		pause.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Each handler captures the test and reads the presenter field at click time, so
				// only the job name goes to the presenter.
				presenter.pauseClicked(test.getJobName());
			}
		});

		PushButton play = new PushButton(new Image(SchedulingClient.getResources().playGreen()));
		play.setTitle("Resume scheduling");
		play.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				presenter.playClicked(test.getJobName());
			}
		});

		PushButton delete = new PushButton(new Image(SchedulingClient.getResources().errorSmall()));
		delete.setTitle("Remove scheduling");
		delete.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				presenter.deleteClicked(test.getJobName());
			}
		});

		// Only one of pause or play is enabled at a time, matching the paused state; updateTest
		// keeps this same rule.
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

		// The order matters: updateTest expects pause at index 0 and play at index 1.
		panel.add(pause);
		panel.add(play);
		panel.add(delete);
		panel.add(runNow);

		panel.addStyleName(CONTROLS_PANEL_STYLE_NAME);

		return panel;
	}

	@Override
	public void setPresenter(Presenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void removeAllTests() {
		scheduledTestsTable.removeAllRows();
		initTableHeadings();
	}

	@Override
	public void updateTest(ScheduledTest test) {
		int row = findRow(test.getJobName());
		if (row != -1) {
			// This cast relies on the controls cell always holding the panel that
			// buildControlPanel made.
			HorizontalPanel panel = (HorizontalPanel) scheduledTestsTable.getWidget(row,
					CONTROLS_COL);

			PushButton pause = (PushButton) panel.getWidget(0);
			PushButton play = (PushButton) panel.getWidget(1);

			pause.setEnabled(!test.isPaused());
			play.setEnabled(test.isPaused());

			setNextFireColumn(test, row, false);
		}
	}

	@Override
	public void removeTest(ScheduledTest test) {
		int row = findRow(test.getJobName());
		if (row != -1) {
			// Rows below the removed one move up by one, but later lookups stay correct because
			// findRow searches by job name rather than by a stored index.
			scheduledTestsTable.removeRow(row);
		}
	}

	@Override
	public void updateCurrentTime() {
		// Shows the browser's current time in Date.toString format each time the method is called.
		currentTime.setText(new Date().toString());
	}

	private int findRow(String key) {
		// Starts at 1 to skip the heading row; returns the first row whose key matches, or -1 if
		// none does.
		for (int k = 1; k < scheduledTestsTable.getRowCount(); k++) {
			Label label = (Label) scheduledTestsTable.getWidget(k, KEY_COL);
			if (label.getText().equals(key)) {
				return k;
			}
		}

		return -1;
	}
}
