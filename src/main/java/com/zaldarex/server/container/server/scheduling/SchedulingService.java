package com.zaldarex.server.container.server.scheduling;

/**
 * Runs a job once after a delay given in seconds.
 */
public interface SchedulingService {
 
    /**
     * 
     * This service will run the job after the given delay
     *  
     * @param job
     * @param delay
     *            delay in seconds
     */
	public void schedule(final Runnable job, final long delay);
	
}
