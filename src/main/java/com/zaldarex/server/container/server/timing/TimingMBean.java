/*
 * Exposes the static Timing controls and results through the TimingMBeanMBean interface. Each read
 * builds a new TreePrinter or calls Timing.get() directly, and both take the timing write lock, so
 * recording threads wait while a read runs.
 */
package com.zaldarex.server.container.server.timing;

import java.util.List;
import java.util.logging.Logger;

public class TimingMBean implements TimingMBeanMBean {

  public TimingMBean() {

  }

  @Override
  public String getAsString() {
    TreePrinter printer = new TreePrinter();
    return printer.buildTree();
  }

  @Override
  public List<TimingData> get() {
    return Timing.get();
  }

  @Override
  public void outputToStdOut() {
    TreePrinter printer = new TreePrinter();
    printer.printTree();
  }

  @Override
  public void logToUtilLogging() {
    // The tree is built even when FINE is not enabled for this logger, in which case the text is
    // simply dropped.
    Logger logger = Logger.getLogger(TimingMBean.class.getName());
    TreePrinter printer = new TreePrinter();
    String output = printer.buildTree();
    logger.fine(output);
  }

  @Override
  public void reset() {
    Timing.reset();

  }

  @Override
  public void setEnabled(boolean enabled) {
    Timing.setEnabled(enabled);
  }
}
