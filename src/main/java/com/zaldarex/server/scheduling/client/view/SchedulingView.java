/*
 * Shows scheduled tests as rows of a FlexTable created by UiBinder. Row 0 holds the headings, and
 * every later row is keyed by a hidden job-name label in column 7. The presenter drives the view
 * by clearing and re-adding all rows on each poll, or by updating or removing a single row;
 * findRow locates that row by scanning the hidden labels. The buttons in each row call back into
 * the presenter with the test's job name, so setPresenter must be called before any click. Icons
 * come from SchedulingClient's resources, which the entry point must already have created.
 */
package com.zaldarex.server.scheduling.client.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.FontStyle;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.dom.client.Style.VerticalAlign;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.DateTimeFormat.PredefinedFormat;
import com.google.gwt.resources.client.CssResource;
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
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.scheduling.client.SchedulingClient;
import com.zaldarex.server.scheduling.client.nls.GHMessages;
import com.zaldarex.server.scheduling.shared.ScheduledTest;

import java.util.Date;

/**
 * Scheduling view.
 * 
 */
public class SchedulingView extends Composite implements ISchedulingView {

  /**
   * Messages for NLS.
   */
  private static final GHMessages ghMessages = GWT.create(GHMessages.class);

  /**
   * Column indices. The hidden key column comes last, after the controls, so the visible columns
   * keep indices 0 to 6.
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

  /**
   * Style resources for this widget..
   */
  public static interface Style extends CssResource {
    String schedulingTable();

    String schedulingTableHeading();

    String schedulingRow();

    String schedulingControlsPanel();
  }

  /**
   * SchedulingView UiBinder.
   * 
   */
  interface SchedulingViewUiBinder extends UiBinder<Widget, SchedulingView> {
  }

  private static SchedulingViewUiBinder uiBinder = GWT.create(SchedulingViewUiBinder.class);
  /**
   * Filled by name from the UiBinder template; these fields stay null until createAndBindUi runs
   * in the constructor.
   */
  @UiField
  ScrollPanel scheduledTestsScrollPanel;
  @UiField
  FlexTable scheduledTestsTable;
  @UiField
  Style style;
  @UiField
  Label currentTime;

  private Presenter presenter;

  /**
   * Initializes the scheduling view.
   */
  public SchedulingView() {
    // Binding must come first, because the later steps use the table and style fields that it
    // fills in.
    initWidget(uiBinder.createAndBindUi(this));
    initColumnWidths();
    initTableHeadings();
    // A tab index of 0 puts the scroll panel in the keyboard tab order.
    scheduledTestsScrollPanel.getElement().setTabIndex(0);
  }

  private void initColumnWidths() {
    // The hidden key column gets a token width. RUNNING_COL is given no width at all.
    scheduledTestsTable.getColumnFormatter().setWidth(KEY_COL, "1%");

    scheduledTestsTable.getColumnFormatter().setWidth(TEST_COL, "10%");
    scheduledTestsTable.getColumnFormatter().setWidth(EXPRESSION_COL, "15%");
    scheduledTestsTable.getColumnFormatter().setWidth(LAST_FIRE_COL, "20%");
    scheduledTestsTable.getColumnFormatter().setWidth(NEXT_FIRE_COL, "20%");
    scheduledTestsTable.getColumnFormatter().setWidth(TARGET_AGENT_COL, "10%");
    scheduledTestsTable.getColumnFormatter().setWidth(CONTROLS_COL, "25%");
  }

  /**
   * Writes the heading row at row 0. removeAllTests calls it again because removeAllRows also
   * drops the headings.
   */
  private void initTableHeadings() {
    Label key = new Label("");
    scheduledTestsTable.setWidget(0, KEY_COL, key);

    Label host = new Label(ghMessages.schedulingView_test());
    scheduledTestsTable.setWidget(0, TEST_COL, host);

    Label port = new Label(ghMessages.schedulingView_schedulingDetails());
    scheduledTestsTable.setWidget(0, EXPRESSION_COL, port);

    Label mode = new Label(ghMessages.schedulingView_lastRun());
    scheduledTestsTable.setWidget(0, LAST_FIRE_COL, mode);

    Label status = new Label(ghMessages.schedulingView_nextRun());
    scheduledTestsTable.setWidget(0, NEXT_FIRE_COL, status);

    Label agent = new Label(ghMessages.schedulingView_agent());
    scheduledTestsTable.setWidget(0, TARGET_AGENT_COL, agent);

    Label edit = new Label(ghMessages.schedulingView_status());
    scheduledTestsTable.setWidget(0, RUNNING_COL, edit);

    Label controls = new Label(ghMessages.schedulingView_controls());
    scheduledTestsTable.setWidget(0, CONTROLS_COL, controls);
    scheduledTestsTable.getRowFormatter().addStyleName(0, style.schedulingTableHeading());
    scheduledTestsTable.addStyleName(style.schedulingTable());
  }

  @Override
  public void addTest(final ScheduledTest test) {
    // Appends after the last row. With only the headings present, getRowCount is 1, so the first
    // test lands in row 1.
    int row = scheduledTestsTable.getRowCount();
    // This hidden label carries the job name that findRow matches on.
    Label key = new Label(test.getJobName());
    key.setVisible(false);
    scheduledTestsTable.setWidget(row, KEY_COL, key);
    scheduledTestsTable.setWidget(row, TEST_COL, new Label(test.getTestName()));
    Label expressionLabel = new Label(test.getExpressionDescription());
    expressionLabel.setTitle(test.getExpression());
    scheduledTestsTable.setWidget(row, EXPRESSION_COL, expressionLabel);
    // Here the next-fire text is treated as known. updateTest instead passes false, which shows it
    // as calculating.
    setNextFireColumn(test, row, true);
    scheduledTestsTable.setWidget(row, LAST_FIRE_COL, new Label(test.getLastFire()));

    String agentIp = test.getAgentIP();
    // Maps the placeholder values: "@Anywhere" becomes the localized any-agent text, and
    // "@Tags:a,b" becomes "a, b".
    if ("@Anywhere".equals(agentIp)) {
      agentIp = ghMessages.schedulingView_anyAgent();
    }
    if (agentIp.startsWith("@Tags:")) {
      agentIp = agentIp.substring("@Tags:".length());
      agentIp = agentIp.replaceAll(",", ", ");
    }
    scheduledTestsTable.setWidget(row, TARGET_AGENT_COL, new Label(agentIp));
    ImageResource img;
    String imgTitle;
    // Running tests get the document-out icon and the others get the document-time icon. The same
    // text is used for both alt and title.
    if (test.isRunning()) {
      img = SchedulingClient.getResources().documentOut();
      imgTitle = ghMessages.schedulingView_running();
    }
    else {
      img = SchedulingClient.getResources().documentTime();
      imgTitle = ghMessages.schedulingView_scheduled();
    }
    Image runningImage = new Image(img);
    runningImage.getElement().getStyle().setVerticalAlign(VerticalAlign.MIDDLE);
    runningImage.setAltText(imgTitle);
    runningImage.setTitle(imgTitle);
    scheduledTestsTable.setWidget(row, RUNNING_COL, runningImage);

    HorizontalPanel panel = buildControlPanel(test, row);
    scheduledTestsTable.setWidget(row, CONTROLS_COL, panel);

    scheduledTestsTable.getRowFormatter().setVerticalAlign(row, HasVerticalAlignment.ALIGN_MIDDLE);
    scheduledTestsTable.getRowFormatter().addStyleName(row, style.schedulingRow());
  }

  /**
   * Passing nextFireKnown as false marks a local change after which the stored next-fire value may
   * be out of date. A paused test always shows suspended in italics, whatever the flag says.
   */
  private void setNextFireColumn(ScheduledTest test, int row, boolean nextFireKnown) {
    Label nextFireLabel;
    if (test.isPaused()) {
      nextFireLabel = new Label(ghMessages.schedulingView_suspended());
      nextFireLabel.getElement().getStyle().setFontStyle(FontStyle.ITALIC);
    }
    else {
      if (nextFireKnown) {
        nextFireLabel = new Label(test.getNextFire());
      }
      else {
        nextFireLabel = new Label(ghMessages.schedulingView_calculating());
        nextFireLabel.getElement().getStyle().setFontStyle(FontStyle.ITALIC);
      }
    }
    scheduledTestsTable.setWidget(row, NEXT_FIRE_COL, nextFireLabel);
  }

  private HorizontalPanel buildControlPanel(final ScheduledTest test, int row) {
    HorizontalPanel panel = new HorizontalPanel();
    panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
    panel.getElement().getStyle().setPadding(0, Unit.PX);

    // Keep the order pause, play, delete, run-now, because updateTest reads pause and play back as
    // widgets 0 and 1 of this panel.
    PushButton pause = new PushButton(new Image(SchedulingClient.getResources().pauseBlue()));
    pause.setTitle(ghMessages.schedulingView_pauseScheduling());
    // The handlers capture the test but pass only its job name, so the presenter resolves the key
    // against its own list.
    pause.addClickHandler(new ClickHandler() {

      @Override
      public void onClick(ClickEvent event) {
        presenter.pauseClicked(test.getJobName());
      }
    });

    PushButton play = new PushButton(new Image(SchedulingClient.getResources().playGreen()));
    play.setTitle(ghMessages.schedulingView_resumeScheduling());
    play.addClickHandler(new ClickHandler() {

      @Override
      public void onClick(ClickEvent event) {
        presenter.playClicked(test.getJobName());
      }
    });

    PushButton delete = new PushButton(new Image(SchedulingClient.getResources().errorSmall()));
    delete.setTitle(ghMessages.schedulingView_removeScheduling());
    delete.addClickHandler(new ClickHandler() {

      @Override
      public void onClick(ClickEvent event) {
        presenter.deleteClicked(test.getJobName());
      }
    });

    // Exactly one of pause and play is enabled, matching the paused flag.
    if (test.isPaused()) {
      pause.setEnabled(false);
      play.setEnabled(true);
    }
    else {
      pause.setEnabled(true);
      play.setEnabled(false);
    }

    PushButton runNow = new PushButton(ghMessages.schedulingView_runNow());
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
    panel.addStyleName(style.schedulingControlsPanel());
    return panel;
  }

  @Override
  public void setPresenter(Presenter presneter) {
    this.presenter = presneter;
  }

  @Override
  public void removeAllTests() {
    scheduledTestsTable.removeAllRows();
    initTableHeadings();
  }

  @Override
  public void updateTest(ScheduledTest test) {
    // Does nothing when no row has this job name. Only the buttons and the next-fire cell change;
    // the other cells keep their values until the next poll rebuilds the row.
    int row = findRow(test.getJobName());
    if (row != -1) {
      HorizontalPanel panel = (HorizontalPanel) scheduledTestsTable.getWidget(row, CONTROLS_COL);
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
      // Later rows move up one index, which is why rows are always found by key and never by a
      // stored index.
      scheduledTestsTable.removeRow(row);
    }
  }

  @Override
  public void updateCurrentTime() {
    // Formats the browser's current time with the full date-time pattern of the client locale.
    DateTimeFormat formatter = DateTimeFormat.getFormat(PredefinedFormat.DATE_TIME_FULL);
    currentTime.setText(formatter.format(new Date()));

  }

  /**
   * Starts at 1 to skip the heading row, whose key cell holds an empty label. Returns the first
   * matching row, or -1 when none matches.
   */
  private int findRow(String key) {
    // Skip first row
    for (int k = 1; k < scheduledTestsTable.getRowCount(); k++) {
      Label label = (Label) scheduledTestsTable.getWidget(k, KEY_COL);
      if (label.getText().equals(key)) {
        return k;
      }
    }
    return -1;
  }

}
