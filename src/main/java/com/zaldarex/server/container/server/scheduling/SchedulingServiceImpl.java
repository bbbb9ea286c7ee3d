/*
 * Runs each job once after a delay given in seconds, on a one-thread scheduled executor, so jobs
 * that fall due together run one after another rather than in parallel.
 */
package com.zaldarex.server.container.server.scheduling;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SchedulingServiceImpl implements SchedulingService {

    ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
    
    @Override
    public void schedule(final Runnable job, final long delay) {
        executorService.schedule(job, delay, TimeUnit.SECONDS);     
    }

}
