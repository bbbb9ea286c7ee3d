/*
 * Audit log query adding start and length values to the inherited timestamps and filters; every
 * constructor creates an empty filter map, so the map methods can be used at once.
 */
package com.zaldarex.server.container.shared.action;

import java.util.HashMap;

public class GetAuditLogAction extends BaseAuditLogQueryAction<GetAuditLogResult> {
  private int start;

  private int length;

  public GetAuditLogAction() {
    // Defaults: start timestamp 0, start 0, length 0, no end timestamp.
    this(0L, 0, 0);
  }

  public GetAuditLogAction(long startTimestamp, long endTimestamp, int start, int length) {
    this(startTimestamp, start, length);
    // Autoboxed, so hasEndTimestamp becomes true.
    this.endTimestamp = endTimestamp;
  }

  public GetAuditLogAction(long startTimestamp, int start, int length) {
    this.startTimestamp = startTimestamp;
    this.start = start;
    this.length = length;
    this.selectedFilterValues = new HashMap<>();
  }

  /**
   * Sets the start time for this search
   */
  @Override
  public void setStartTimestamp(long fromTime) {
    this.startTimestamp = fromTime;
  }

  public int getStart() {
    return start;
  }

  public void setStart(int start) {
    this.start = start;
  }

  public int getLength() {
    return length;
  }

  public void setLength(int length) {
    this.length = length;
  }

}
