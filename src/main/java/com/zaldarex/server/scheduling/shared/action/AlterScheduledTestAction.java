/*
 * A user action asking for a change to one ScheduledTest, answered by AlterScheduledTestResult; it
 * can carry a pause setting, a delete request and a run-now request.
 */
package com.zaldarex.server.scheduling.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.scheduling.shared.ScheduledTest;

public class AlterScheduledTestAction extends
    BaseUserAction<AlterScheduledTestResult> {

  /**
   * Boxed Boolean, so null means no pause change was requested; runNow works the same way.
   */
  private Boolean paused;
  /**
   * Starts false and only delete() sets it; there is no way to clear it.
   */
  private boolean delete = false;
  private ScheduledTest test;

  private Boolean runNow;

  /**
   * GWT serialization needs a no-argument constructor to create instances.
   */
  @SuppressWarnings("unused")
  AlterScheduledTestAction() {
  }

  public AlterScheduledTestAction(ScheduledTest test) {
    this.test = test;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public void delete() {
    this.delete = true;
  }

  public Boolean getPaused() {
    return paused;
  }

  public boolean isDelete() {
    return delete;
  }

  public ScheduledTest getTest() {
    return test;
  }

  public void setRunNow(Boolean runNow) {
    this.runNow = runNow;
  }

  public Boolean getRunNow() {
    return runNow;
  }
}
