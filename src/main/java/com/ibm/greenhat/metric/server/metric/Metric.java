package com.ibm.greenhat.metric.server.metric;

import com.ibm.greenhat.metric.comms.Bits;

/**
 * A named metric, whether it is metered, and its context.
 *
 * @param <M>
 *          The tags to attach to a metric.
 */
public class Metric<M> {

  /**
   * Returns the raw string-pool entry, unquoted; stores may change it through getName.
   */
  static String getName(Bits.ClientMessage c, com.ibm.greenhat.metric.comms.Bits.Metric entry) {
    return c.getStringPool(entry.getNameString());
  }

  final String name;

  final M metricContext;

  private final boolean metered;

  public Metric(String name, boolean metered, M metricContext) {
    this.name = name;
    this.metricContext = metricContext;
    this.metered = metered;
  }

  public boolean isMetered() {
    return metered;
  }

}
