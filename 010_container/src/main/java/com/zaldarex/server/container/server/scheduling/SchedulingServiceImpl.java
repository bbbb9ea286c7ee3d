/*
 * Runs each job once after a delay given in seconds, on a single pooled thread, so jobs due at the
 * same time run one after another.
 */
package com.zaldarex.server.container.server.scheduling;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SchedulingServiceImpl implements SchedulingService {
  ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);


  @Override
  public void schedule(Runnable command, long delay) {
    executorService.schedule(command, delay, TimeUnit.SECONDS);
  }

}
