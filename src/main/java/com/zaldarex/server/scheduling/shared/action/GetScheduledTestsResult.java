/*
 * Answer to GetScheduledTestsAction that wraps the list of ScheduledTest objects.
 */
package com.zaldarex.server.scheduling.shared.action;

import com.zaldarex.server.scheduling.shared.ScheduledTest;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class GetScheduledTestsResult implements Result {
  private List<ScheduledTest> tests;

  @SuppressWarnings("unused")
  GetScheduledTestsResult() {
  }

  public GetScheduledTestsResult(List<ScheduledTest> tests) {
    this.tests = tests;
  }

  /**
   * Returns the stored list itself, so any change the caller makes also shows in this result.
   */
  public List<ScheduledTest> getScheduledTests() {
    return tests;
  }

}
