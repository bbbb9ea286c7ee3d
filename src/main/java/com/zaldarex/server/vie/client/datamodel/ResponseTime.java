package com.zaldarex.server.vie.client.datamodel;

/**
 * Holds a response time distribution type and its minimum and maximum values.
 */
public class ResponseTime {
  private final ResponseDistributionName type;
  private final long min;
  private final long max;

  /**
   * Values are stored as given. No ordering between min and max is enforced.
   */
  public ResponseTime(ResponseDistributionName type, long min, long max) {
    this.type = type;
    this.min = min;
    this.max = max;
  }

  public ResponseDistributionName getType() {
    return type;
  }

  public long getMin() {
    return min;
  }

  public long getMax() {
    return max;
  }

  /**
   * Times are not negative, and a range (uniform, gaussian) has its minimum not above its maximum.
   */
  public boolean isValid() {
    if (min < 0 || max < 0) {
      return false;
    }
    return (type != ResponseDistributionName.UNIFORM && type != ResponseDistributionName.GAUSSIAN) || min <= max;
  }
}
