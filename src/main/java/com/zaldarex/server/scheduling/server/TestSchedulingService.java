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
	 * @param type "Once" or "Repeat"
	 * @param expression epoch milliseconds (Once) or a URL-safe base64 cron expression (Repeat)
	 * @param testName the name of the test
	 * @param agentIP the agent to run on
	 * @param fileData the data for the file
	 * @return the id of the scheduled test
	 * @throws IOException
	 */
	public String scheduleTest(String type, String expression, String testName, String agentIP, byte[] fileData, User user) throws IOException, SchedulerException, ParseException;

	public List<ScheduledTest> getScheduledTests();

	public ScheduledTest getScheduledTest(String id);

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
