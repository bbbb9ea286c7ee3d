package com.zaldarex.server.container.server.timing;

import java.util.List;

/**
 * Allows access to results through JMX for the {@link Timing} class.
 */

public interface TimingMBeanMBean {

  /**
   * Return a string representation of the captured timing data.
   * There's no use case for this really from the domain
   * console other than simply viewing the data, so there's no ideal
   * format, so just do something simple.
   *
   * @return formatted string representation of timing data.
   */
  String getAsString();

  /**
   * Get a list of the results as {@link TimingData} objects.
   *
   * @return copies of the captured timing data.
   */
  List<TimingData> get();

  /**
   * Dump the timing results to the current std out stream.
   * If called on the remote server, this these results will
   * appear on stdout of that server.
   */
  void outputToStdOut();

  /**
   * Write the timing results to java.util.logging at FINE level.
   */
  void logToUtilLogging();

  /**
   * Reset the captured data.
   */
  void reset();

  /**
   * Turn on or off subsequent timing gathering.
   *
   * @param enabled true if recording should be on, false otherwise.
   */
  void setEnabled(boolean enabled);


}
