/*
 * Runs batches of callbacks one at a time on a single executor thread, and a callback that raises
 * more notifications has them queued rather than run inline. addAndNotify from any other thread
 * submits a Notification, then blocks until that batch and everything it cascaded into have
 * finished. Cascades gather in pendingNotifications. When the running batch ends,
 * prependCascadedNotifications puts them ahead of waiting work and records their future in
 * lastFutureByThread under the thread that started the chain.
 */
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
 * Notify subscribers on a single notification thread but queue any cascaded
 * notifications for later notification. This method allows breadth first
 * rather than depth first notification using a cheap single thread.
 *
 */
public class NotificationService {

    private static final String NOTIFICATION_THREAD_NAME = "msgbus"; //$NON-NLS-1$
    private static final Logger logger = LoggerFactory.getLogger(NotificationService.class);

    /**
     * Kept as a field because it is the executor's own work queue, which
     * prependCascadedNotifications drains and refills.
     */
    private final BlockingQueue<java.lang.Runnable> queue = new LinkedBlockingQueue<>();
    private final ListeningExecutorService executor = MoreExecutors
            .listeningDecorator(new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, queue, new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    // Records the created thread so addAndNotify can tell when it is being called
                    // from inside a callback.
                    notificationThread = new Thread(r, NOTIFICATION_THREAD_NAME);
                    return notificationThread;
                }
            }));
    /**
     * For each starting thread, the future of its newest cascaded batch; the waiting caller
     * removes this future and waits on it.
     */
    private Map<Thread, ListenableFuture<?>> lastFutureByThread = Collections.synchronizedMap(new HashMap<Thread, ListenableFuture<?>>());
    private Thread originalThread;
    private Thread notificationThread;
    private List<Notification> pendingNotifications = new ArrayList<>();

    public void addAndNotify(Collection<? extends Runnable> newNotifications) {

        ListenableFuture<?> last = null;
        // Shares its lock with prependCascadedNotifications, so no batch is submitted between that
        // method's drain and resubmit steps.
        synchronized (this) {
            if (Thread.currentThread() != notificationThread) {
                Notification notification = new Notification(Thread.currentThread(), newNotifications);
                last = executor.submit(notification);
            } else {
                // Inside a callback, the batch is charged to the thread that began the current
                // chain and held until this batch ends.
                Notification notification = new Notification(originalThread, newNotifications);
                pendingNotifications.add(notification);
            }
        }

        if (Thread.currentThread() != notificationThread) {
            // Example: T's batch calls A, which notifies C. C's future is stored for T before T's
            // own future completes, because call() queues cascades in its finally block. So this
            // loop then waits for C and for anything C cascades.
            while (last != null) {
                try {
                    last.get();
                    last = lastFutureByThread.remove(Thread.currentThread());
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException("Failure whilst sending notifications", e);
                }
            }
        }

    }

    private synchronized void prependCascadedNotifications() {
        if (pendingNotifications.isEmpty()) {
            return;
        }

        // Always add new notifications, then existing ones!
        ListenableFuture<?> last = null;
        // The drained entries are the same tasks that callers' futures track, so resubmitting them
        // behind the cascades delays them but still completes those futures.
        Collection<Runnable> tail = new ArrayList<>();
        queue.drainTo(tail);
        for (Notification notification : pendingNotifications) {
            last = executor.submit(notification);
        }
        pendingNotifications.clear();

        for (Runnable runnable : tail) {
            executor.submit(runnable);
        }

        // A future that has not yet been collected is combined with the new one; with one thread
        // running tasks in order, the last one finishing means every cascade before it has
        // finished.
        ListenableFuture<?> previousLast = lastFutureByThread.get(originalThread);
        if (previousLast == null) {
            lastFutureByThread.put(originalThread, last);
        } else {
            lastFutureByThread.put(originalThread, Futures.allAsList(Arrays.asList(previousLast, last)));
        }
    }

    class Notification implements Callable<Void> {

        private final Thread originalThread;
        private final Collection<? extends Runnable> targets;
        private final CommandContext callingContext;

        public Notification(Thread originalThread, Collection<? extends Runnable> targets) {
            this.originalThread = originalThread;
            this.targets = targets;
            callingContext = ThreadContextService.getCurrentUserContext();
        }

        @Override
        public Void call() {
            //temporarily change original thread so that follow on signals get queued with correct thread
            NotificationService.this.originalThread = originalThread;
            // The batch runs under the user context captured when it was created; cascaded batches
            // are created on this thread, so they inherit that context.
            ThreadContextService.setCurrentUserContext(callingContext.getUser(), callingContext.getSecurityToken());
            try {
                try {
                    for (Runnable target : targets) {
                        try {
                            // An exception from one target is logged and the rest of the batch
                            // still runs.
                            target.run();
                        } catch (Exception ex) {
                            logger.error("Failed when notification sent", ex);
                        }
                    }
                } finally {
                    prependCascadedNotifications();
                    NotificationService.this.originalThread = originalThread;
                }

            } finally {
                ThreadContextService.clearCurrentUserContext();
            }
            return null;
        }
    }
}
