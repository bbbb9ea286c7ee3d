package com.zaldarex.server.container.server.util;

/**
 * The default implementation for the {@link SleepService}.
 * 
 *
 */
public class SleepServiceImpl implements SleepService {
  
  @Override
  public void sleep(final long milliseconds) throws InterruptedException {
    // Delegates directly, so an interruption reaches the caller as InterruptedException.
    Thread.sleep(milliseconds);
  }

}
