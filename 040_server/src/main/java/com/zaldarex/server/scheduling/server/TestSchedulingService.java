package com.zaldarex.server.scheduling.server;

import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.scheduling.shared.ScheduledTest;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import org.quartz.SchedulerException;

/**
 * Schedules, lists, pauses, triggers and removes test runs. init must be called before use, and
 * destroy releases the scheduling resources.
 */
public interface TestSchedulingService {

	/**
	 * Used to initialise the scheduling.
	 * @throws Exception
	 */
	public void init() throws Exception;
	
	/**
	 * Used to clean up the scheduling.
	 * @throws Exception
	 */
	public void destroy() throws Exception;

	/**
	 * Used to schedule the test run
	 * @param testName the name of the test
	 * @param agentIP the agent to run on
	 * @param schedulingDetail
	 * @param fileName the name of the file to execute
	 * @param fileData the data for the file
	 * @throws IOException
	 */
	public void scheduleTest(String testName, String agentIP, String schedulingDetail, String fileName, byte[] fileData, User user) throws IOException, SchedulerException, ParseException;

	public List<ScheduledTest> getScheduledTests();

	public void deleteTest(ScheduledTest scheduledTest) throws SchedulerException;

	public void setTestPaused(ScheduledTest scheduledTest, boolean paused) throws SchedulerException;

	/**
	 * Runs the test immediately, apart from its schedule.
	 */
	public void runNow(ScheduledTest scheduledTest) throws SchedulerException;

	/*
	 * Deletes stale test zip files
	 */
	void purgeStaleTestZipFiles();
}
