/*
 * Handles a dispatch action that changes one scheduled test. The action may ask to delete the
 * test, set its paused state and run it immediately. Each requested change goes to the scheduling
 * service in that fixed order within one call. Scheduler failures are wrapped in a server-side
 * dispatch exception.
 */
package com.zaldarex.server.scheduling.server.dispatch.handlers;

import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.scheduling.server.TestSchedulingService;
import com.zaldarex.server.scheduling.server.dispatch.BaseHandler;
import com.zaldarex.server.scheduling.shared.ScheduledTest;
import com.zaldarex.server.scheduling.shared.action.AlterScheduledTestAction;
import com.zaldarex.server.scheduling.shared.action.AlterScheduledTestResult;

import java.util.logging.Logger;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

import org.quartz.SchedulerException;

public class AlterScheduledTestHandler extends BaseHandler<AlterScheduledTestAction, AlterScheduledTestResult> {
    private static final Logger logger = Logger.getLogger(AlterScheduledTestHandler.class.getName());
    private final TestSchedulingService testScheduler;

    public AlterScheduledTestHandler( final TestSchedulingService testScheduler) {
        this.testScheduler = testScheduler;
    }

    @Override
    public AlterScheduledTestResult execute( final AlterScheduledTestAction action,  final ExecutionContext context)
            throws DispatchException {
        boolean ok = false;
        ScheduledTest test = action.getTest();
        try {
            if (action.isDelete()) {
                logger.finest("deleting test: " + test.getTestName());
                testScheduler.deleteTest(test);
            }
            // A null paused value leaves the pause state untouched. True or false is still applied
            // after any deletion above, because the three checks are independent.
            if (action.getPaused() != null) {
                logger.finest("pausing/unpausing test: " + test.getTestName() + " = " + action.getPaused());
                testScheduler.setTestPaused(test, action.getPaused());
            }
            // The null check comes first so that unboxing the Boolean cannot throw a
            // NullPointerException, and only an explicit true triggers a run.
            if (action.getRunNow()!=null && action.getRunNow()) {
                logger.finest("Setting test to run now: " + test.getTestName());
                testScheduler.runNow(test);
            }
        } catch (SchedulerException e) {
            // Only SchedulerException is converted here; runtime exceptions from the service reach
            // the dispatcher unchanged.
            throw new ServerSideException("Failed to alter scheduled test", e);
        }
        return new AlterScheduledTestResult(false);
    }

}
