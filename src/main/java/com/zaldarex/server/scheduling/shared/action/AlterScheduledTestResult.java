/*
 * Answer to AlterScheduledTestAction carrying one success flag; the no-argument constructor lets
 * serialization create instances.
 */
package com.zaldarex.server.scheduling.shared.action;

import net.customware.gwt.dispatch.shared.Result;

public class AlterScheduledTestResult implements Result {
  private boolean ok;

  @SuppressWarnings("unused")
  AlterScheduledTestResult() {
  }

  public AlterScheduledTestResult(boolean ok) {
    this.ok = ok;
  }

  public boolean isOk() {
    return ok;
  }

}
