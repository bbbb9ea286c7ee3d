/*
 * Presents the scheduling pane. On start it builds a fresh SchedulingView, registers itself as
 * that view's presenter, and starts a repeating fetch of scheduled tests. Each fetch result
 * rebuilds both the view and the local tests list. Button clicks arrive from the view as job-name
 * keys, which are resolved against that list and sent as alter actions through the shared
 * dispatcher; the local copy and its row change only when the call succeeds. The repeating
 * dispatcher is cancelled on stop and before a restart, so one activity instance runs one polling
 * loop at a time.
 */
package com.zaldarex.server.scheduling.client.activity;

import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.RepeatingDispatcher;
import com.zaldarex.server.container.client.sessioncontext.StaticClientSessionContext;
import com.zaldarex.server.scheduling.client.place.Scheduling;
import com.zaldarex.server.scheduling.client.view.ISchedulingView;
import com.zaldarex.server.scheduling.client.view.SchedulingView;
import com.zaldarex.server.scheduling.shared.ScheduledTest;
import com.zaldarex.server.scheduling.shared.action.AlterScheduledTestAction;
import com.zaldarex.server.scheduling.shared.action.AlterScheduledTestResult;
import com.zaldarex.server.scheduling.shared.action.GetScheduledTestsAction;
import com.zaldarex.server.scheduling.shared.action.GetScheduledTestsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for scheduling pane
 * 
 */
public class SchedulingActivity extends AbstractActivity implements ISchedulingView.Presenter {
  private ISchedulingView view;
  /**
   * Polling dispatcher for the test list; a new one is created on each start and cancelled on
   * stop.
   */
  private RepeatingDispatcher repeatingDispatcher;
  /**
   * Local copy of the last fetched tests, searched by job name in getTest. It is cleared and
   * refilled on each poll and shrinks when a delete succeeds.
   */
  private final List<ScheduledTest> tests = new ArrayList<ScheduledTest>();

  /**
   * SchedulingActivity constructor.
   * 
   * @param place the scheduling place
   */
  public SchedulingActivity(Scheduling place) {
  }

  @Override
  public void start(AcceptsOneWidget centerLayoutPanel, EventBus eventBus) {
    view = new SchedulingView();
    view.setPresenter(this);
    centerLayoutPanel.setWidget(view);
    // Cancels the loop from an earlier start so that two polls never write into the same view and
    // list.
    if (repeatingDispatcher != null) {
      repeatingDispatcher.cancel();
    }
    repeatingDispatcher = new RepeatingDispatcher(new StaticClientSessionContext(eventBus));
    scheduleUpdates();

  }

  @Override
  public void onStop() {
    super.onStop();
    if (repeatingDispatcher != null) {
      repeatingDispatcher.cancel();
    }
  }

  /**
   * Linear search by job name that returns the first match, or null when no test in the current
   * list has that key.
   */
  private ScheduledTest getTest(String key) {
    for (ScheduledTest test : tests) {
      if (test.getJobName().equals(key)) {
        return test;
      }
    }
    return null;
  }

  @Override
  public void pauseClicked(String key) {
    final ScheduledTest test = getTest(key);
    AlterScheduledTestAction action = new AlterScheduledTestAction(test);
    action.setPaused(true);
    Client.getDispatcher().execute(action, new DefaultAsyncCallback<AlterScheduledTestResult>() {
      public void onSuccess(AlterScheduledTestResult result) {
        // The local object changes only after the server confirms. updateTest then flips the
        // buttons and shows the next-fire column as suspended or calculating.
        test.setPaused(true);
        view.updateTest(test);
      }
    });
  }

  @Override
  public void playClicked(String key) {
    final ScheduledTest test = getTest(key);
    AlterScheduledTestAction action = new AlterScheduledTestAction(test);
    action.setPaused(false);
    Client.getDispatcher().execute(action, new DefaultAsyncCallback<AlterScheduledTestResult>() {
      public void onSuccess(AlterScheduledTestResult result) {
        test.setPaused(false);
        view.updateTest(test);
      }
    });
  }

  @Override
  public void runNowClicked(String key) {
    final ScheduledTest test = getTest(key);
    AlterScheduledTestAction action = new AlterScheduledTestAction(test);
    action.setRunNow(true);
    Client.getDispatcher().execute(action, new DefaultAsyncCallback<AlterScheduledTestResult>() {
      public void onSuccess(AlterScheduledTestResult result) {
        // Running a test now also clears the paused flag locally, so a paused test shows as
        // resumed afterwards.
        test.setPaused(false);
        view.updateTest(test);
      }
    });
  }

  @Override
  public void deleteClicked(String key) {
    final ScheduledTest test = getTest(key);
    AlterScheduledTestAction action = new AlterScheduledTestAction(test);
    action.delete();
    Client.getDispatcher().execute(action, new DefaultAsyncCallback<AlterScheduledTestResult>() {
      public void onSuccess(AlterScheduledTestResult result) {
        // Drops the same object from the list, and the view drops the row whose hidden key matches
        // its job name.
        tests.remove(test);
        view.removeTest(test);
      }
    });
  }

  /**
   * Registers one repeating fetch. Each result fully replaces the rows and the list, so any local
   * change made since the last fetch gives way to server state.
   */
  private void scheduleUpdates() {
    GetScheduledTestsAction action = new GetScheduledTestsAction();

    repeatingDispatcher.executeRepeating(action, new DefaultAsyncCallback<GetScheduledTestsResult>() {
      public void onSuccess(GetScheduledTestsResult result) {
        view.removeAllTests();
        tests.clear();
        for (ScheduledTest test : result.getScheduledTests()) {
          view.addTest(test);
          tests.add(test);
        }
        // Stamps the refresh time once the rows are rebuilt.
        view.updateCurrentTime();
      }
    });
  }
}
