/*
 * Defines the three callbacks fired after a stub is created, updated or deleted, plus two
 * implementations. Adapter does nothing for every callback, so a subclass overrides only the
 * events it needs. FairDelegate keeps a list of registered listeners. For each event it wraps
 * every pair of event and listener in its own Runnable and hands the whole batch to the
 * notification service in one addAndNotify call. Each Runnable catches and logs a RuntimeException
 * from its listener, so one failing listener does not stop the tasks built for the others.
 */
package com.zaldarex.server.vie.server.stub.store;

import com.zaldarex.server.container.server.util.NotificationService;
import com.zaldarex.server.vie.server.stub.Stub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to register interest in VIE stub store events such as creation and deletion.
 */
public interface StubStoreListener {
    void onStubCreated(Stub created);

    void onStubUpdated(StubUpdate update);

    void onStubDeleted(Stub deleted);

    /**
     * Empty implementations of all three callbacks, for listeners that need only some of them.
     */
    public static class Adapter implements StubStoreListener {
        @Override
        public void onStubCreated(final Stub created) {
        }

        @Override
        public void onStubUpdated(final StubUpdate update) {
        }

        @Override
        public void onStubDeleted(final Stub deleted) {
        }
    }


    /**
     * Notifies each registered listener through its own task handed to the notification service.
     */
    class FairDelegate implements StubStoreListener {
        private final static Logger logger = LoggerFactory.getLogger(FairDelegate.class);
        /**
         * Copy-on-write list, so listeners may be added or removed while an event is being fanned
         * out; each loop iterates a snapshot taken when it starts. Being a list, it keeps
         * registration order and allows the same listener twice, in which case that listener gets
         * two tasks per event.
         */
        private final List<StubStoreListener> delegates = new CopyOnWriteArrayList<>();
        private final NotificationService notificationService;

        public FairDelegate(final NotificationService notificationService) {
            this.notificationService = notificationService;
        }

        /**
         * Null is ignored rather than stored.
         */
        public void addListener(final StubStoreListener listener) {
            if (listener != null) {
                delegates.add(listener);
            }
        }

        /**
         * Removes only the first matching entry, so a listener added twice stays registered once
         * after one call.
         */
        public void removeListener(final StubStoreListener listener) {
            if (listener != null) {
                delegates.remove(listener);
            }
        }

        @Override
        public void onStubCreated(final Stub created) {
            // Builds one task per listener present at this moment; a listener registered after the
            // loop misses this event. With no listeners, an empty list is still passed to the
            // notification service.
            List<Runnable> notifications = new ArrayList<>();
            for (StubStoreListener listener : delegates) {
                notifications.add(new StubCreated(created, listener));
            }
            notificationService.addAndNotify(notifications);
        }

        @Override
        public void onStubUpdated(final StubUpdate update) {
            // Same fan-out as creation, with the one StubUpdate instance shared by every
            // listener's task.
            List<Runnable> notifications = new ArrayList<>();
            for (StubStoreListener listener : delegates) {
                notifications.add(new StubUpdated(update, listener));
            }
            notificationService.addAndNotify(notifications);
        }

        @Override
        public void onStubDeleted(final Stub deleted) {
            List<Runnable> notifications = new ArrayList<>();
            for (StubStoreListener listener : delegates) {
                notifications.add(new StubDeleted(deleted, listener));
            }
            notificationService.addAndNotify(notifications);
        }

        private final class StubCreated implements Runnable {
            private final Stub created;
            private final StubStoreListener listener;

            private StubCreated(final Stub created, final StubStoreListener listener) {
                this.created = created;
                this.listener = listener;
            }

            @Override
            public void run() {
                // Only RuntimeException is caught; an Error thrown by a listener still propagates
                // out of run.
                try {
                    listener.onStubCreated(created);
                } catch (RuntimeException ex) {
                    logger.error("{} failed when notified", listener.getClass().getName(), ex);
                }
            }
        }

        private final class StubUpdated implements Runnable {
            private final StubUpdate update;
            private final StubStoreListener listener;

            private StubUpdated(final StubUpdate update, final StubStoreListener listener) {
                this.update = update;
                this.listener = listener;
            }

            @Override
            public void run() {
                try {
                    listener.onStubUpdated(update);
                } catch (RuntimeException ex) {
                    logger.error("{} failed when notified", listener.getClass().getName(), ex);
                }
            }
        }

        private final class StubDeleted implements Runnable {
            private final Stub deleted;
            private final StubStoreListener listener;

            private StubDeleted(final Stub deleted, final StubStoreListener listener) {
                this.deleted = deleted;
                this.listener = listener;
            }

            @Override
            public void run() {
                try {
                    listener.onStubDeleted(deleted);
                } catch (RuntimeException ex) {
                    logger.error("{} failed when notified", listener.getClass().getName(), ex);
                }
            }
        }

    }

}
