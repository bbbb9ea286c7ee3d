package com.zaldarex.server.container.server.scheduling;

/**
 * Provides access to a scheduler
 */
public interface SchedulingService {
  /**
   * Creates and executes a one-shot action that becomes enabled after the given delay.
   * 
   * @param job - job that is to be executed.
   * @param delay - time after which command is to be executed.
   */
  public void schedule(Runnable job, long delay);

}
