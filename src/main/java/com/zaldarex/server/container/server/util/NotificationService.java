package com.zaldarex.server.container.server.util;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.zaldarex.server.container.server.context.CommandContext;
import com.zaldarex.server.container.server.context.ThreadContextService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The NotificationService provides a service for delivering notifications to
 * other parts of the server framework to inform them of changes.
 * <p>
 * Notification is delivered by executing the given Runnable targets on a
 * specially constructed notification thread. This preserves the original context
 * and ensures that received operations are guaranteed to be ordered, if they
 * were on a particular threan when the notifications were generated.
 * <p>
 * As a result of notifications, operations may be performed that were in turn
 * performed on the notification thread itself. When this is detected, a
 * cascaded notification is executed, but to preserve ordering these are pushed
 * to the head of the queue.
 */
public class NotificationService {

  private static final String NOTIFICATION_THREAD_NAME = "msgbus";

  /** This classes {@link Logger}. */
  private static final Logger
      logger = LoggerFactory.getLogger(NotificationService.class);

  /**
   * Use a queue of notifications to ensure order when messages are put on the
   * bus. This is important when new data messages provide
   * dependencies/constraints for subsequent messages.
   */
  private final BlockingQueue<Runnable> queue =
      new LinkedBlockingQueue<Runnable>();

  /**
   * Thread pool executor responsible for delivering notification to their
   * listeners / targets.
   */
  private final ListeningExecutorService executor =
      MoreExecutors.listeningDecorator(
	  new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
	      queue, new ThreadFactory() {
		// The pool has exactly one thread. Recording it lets addAndNotify recognise calls made
		// from inside a notification. Any replacement thread overwrites the field.
		@Override
		public Thread newThread(final Runnable r) {
		  notificationThread =
		      new Thread(r, NOTIFICATION_THREAD_NAME);
		  return notificationThread;
		}
	      }));

  /**
   * Cached futures that represent the last action from a thread so we can wait
   * for them to finish when the synchronised client wants to inform us of the
   * change.
   */
  private Map<Thread, ListenableFuture<?>> lastFutureByThread =
      Collections
	  .synchronizedMap(new HashMap<Thread, ListenableFuture<?>>());

  /**
   * We need to know which is our notification thread because we need to
   * treat it specially to make sure update ordering is correct.
   * 
   * See prependCascadedNotifications().
   */
  private Thread notificationThread;

  /**
   * We need the original calling thread so we can get the status of when the
   * original model data changes have been performed and determine when our
   * response data has been received.
   * 
   * Check that the original thread is maintained when cascading
   * notifications.
   * 
   * See prependCascadedNotifications().
   */
  private Thread originalThread;

  /**
   * A queue of batches of notification targets that need to be send.
   * 
   * Access is synchronised, as it needs to be kept in sync with original /
   * notification thread changes.
   */
  private List<Notification> pendingNotifications =
      new ArrayList<Notification>();

  /**
   * Add the set of notification targets to the notification queue and notify
   * them.
   * 
   * If a new notification request is made on a the notification thread then
   * the notification is added to a list of pending updates. Otherwise the
   * caller waits until its notifications have been delivered.
   * 
   * @param newNotifications
   *          a collection of all of the notifications to execute.
   */
  public void addAndNotify(
      final Collection<? extends Runnable> newNotifications) {

    ListenableFuture<?> last = null;

    synchronized (this) {
      // Outside callers submit and wait. Calls on the notification thread only queue, because
      // blocking the single worker on its own queue would deadlock.
      if (Thread.currentThread() != notificationThread) {
	Notification notification = new Notification(
	    Thread.currentThread(), newNotifications);
	last = executor.submit(notification);
      } else {
	Notification notification = new Notification(
	    originalThread, newNotifications);
	pendingNotifications.add(notification);
      }
    }

    // Waits for its own batch, then for any future that prependCascadedNotifications stored under
    // this thread. It loops until none remain, so cascades triggered by its notifications finish
    // before it returns.
    if (Thread.currentThread() != notificationThread) {
      while (last != null) {
	try {
	  last.get();
	  last = lastFutureByThread.remove(Thread.currentThread());
	} catch (InterruptedException | ExecutionException e) {
	  throw new RuntimeException("Failure whilst sending notifications",
	      e);
	}
      }
    }
  }

  /**
   * Move the cascaded notifications to the front of the queue so that it is
   * processed before other notifications, whilst retaining the order of other
   * notifications.
   */
  private synchronized void prependCascadedNotifications() {
    if (pendingNotifications.isEmpty()) {
      return;
    }

    ListenableFuture<?> last = null;

    // queue is the executor's work queue. Draining it and resubmitting after the pending batches
    // puts cascades ahead of work already waiting, while keeping that work's order.
    Collection<Runnable> tail = new ArrayList<Runnable>();
    queue.drainTo(tail);

    for (Notification notification : pendingNotifications) {
      last = executor.submit(notification);
    }
    pendingNotifications.clear();

    for (Runnable runnable : tail) {
      executor.submit(runnable);
    }

    // The new future is merged with any existing one, so the original caller waits for both.
    ListenableFuture<?> previousLast = lastFutureByThread
	.get(originalThread);
    if (previousLast == null) {
      lastFutureByThread.put(originalThread, last);
    } else {
      // Wait for the previousLast and the last cascaded.
      lastFutureByThread.put(originalThread, Futures.allAsList(
	  Arrays.asList(previousLast, last)));
    }
  }

  class Notification implements Callable<Void> {
    private final Thread originalThread;
    private final Collection<? extends Runnable> targets;
    private final CommandContext callingContext;

    public Notification(final Thread originalThread,
	final Collection<? extends Runnable> targets) {
      this.originalThread = originalThread;
      this.targets = targets;
      // Captures the user context of the thread that creates the notification, so its targets run
      // as that user.
      this.callingContext = ThreadContextService
	  .getCurrentUserContext();
    }

    @Override
    public Void call() {
      // This is irrelevant for the first notification request, but it needs to be set for
      // all subsequent invocations after prepending
      NotificationService.this.originalThread = originalThread;
      ThreadContextService.setCurrentUserContext(
	  callingContext.getUser(), callingContext.getSecurityToken());
      try {
	try {
	  for (Runnable target : targets) {
	    try {
	      // A failing target is logged, and the remaining targets still run.
	      target.run();
	    } catch (Exception ex) {
	      logger.error("Failed when notification sent", ex);
	    }
	  }
	} finally {
	  // Must be done on the Notification thread, in order to keep the
	  // pending notifications list in sync, but before we fully complete
	  // so that any additional notifications can be delivered.
	  prependCascadedNotifications();
	  // Restore the original thread of this notification
	  NotificationService.this.originalThread = originalThread;
	}
      } finally {
	// Cleared so the next notification on the same worker thread does not inherit this user.
	ThreadContextService.clearCurrentUserContext();
      }
      return null;
    }
  }

}
