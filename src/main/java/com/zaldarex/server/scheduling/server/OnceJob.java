package com.zaldarex.server.scheduling.server;

/**
 * A scheduled test that runs once, at a given time.
 */
public class OnceJob extends TestJob {
}
