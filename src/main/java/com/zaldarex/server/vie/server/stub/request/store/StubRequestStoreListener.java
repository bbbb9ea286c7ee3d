/*
 * Callback interface for stub request creation, update and deletion, with a no-op Adapter and the
 * FairDelegate that fans events out to many listeners. For each event, FairDelegate builds one
 * Runnable per listener registered at that moment and gives the whole batch to the
 * NotificationService. When and on which thread the callbacks run is decided by that service, not
 * here. The listener list is copy-on-write, so listeners can be added or removed while an event is
 * being fanned out.
 */
package com.zaldarex.server.vie.server.stub.request.store;

import com.zaldarex.server.container.server.util.NotificationService;
import com.zaldarex.server.vie.server.stub.request.StubRequest;
import com.zaldarex.server.vie.server.stub.request.StubRequestUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface StubRequestStoreListener {

	public void onStubRequestCreated(StubRequest created);

	public void onStubRequestUpdated(StubRequestUpdate update);

	public void onStubRequestDeleted(StubRequest deleted);

	/**
	 * Subclass this and override only the callbacks of interest; the others do nothing.
	 */
	static class Adapter implements StubRequestStoreListener {
		@Override
		public void onStubRequestCreated(final StubRequest created) {
			// no op
		}

		@Override
		public void onStubRequestUpdated(final StubRequestUpdate update) {
			// no op
		}

		@Override
		public void onStubRequestDeleted(final StubRequest deleted) {
			// no op
		}
	}

	/**
	 * Passes each event to every registered listener through the notification service. A listener that throws is
	 * logged and does not stop the others being notified.
	 */
	static class FairDelegate implements StubRequestStoreListener {

		private static final Logger logger = LoggerFactory.getLogger(FairDelegate.class);

		/**
		 * Iteration works on a snapshot, so a listener added during fan-out misses that event.
		 * Duplicates are kept, so a listener added twice is notified twice, and each remove takes
		 * out only one occurrence.
		 */
		private final List<StubRequestStoreListener> delegates = new CopyOnWriteArrayList<>();
		private final NotificationService notificationService;

		public FairDelegate(final NotificationService notificationService) {
			this.notificationService = notificationService;
		}

		public void addListener(final StubRequestStoreListener listener) {
			// A null listener is ignored rather than stored.
			if (listener != null) {
				delegates.add(listener);
			}
		}

		public void removeListener(final StubRequestStoreListener listener) {
			if (listener != null) {
				delegates.remove(listener);
			}
		}

		@Override
		public void onStubRequestCreated(final StubRequest created) {
			// Runnables are collected first so that the whole batch reaches the notification
			// service in one addAndNotify call.
			List<Runnable> newNotifications = new ArrayList<>();
			for (final StubRequestStoreListener listener : delegates) {
				newNotifications.add(new Runnable() {
					@Override
					public void run() {
						try {
							listener.onStubRequestCreated(created);
						} catch (RuntimeException ex) {
							logger.error("{} failed when notified", listener.getClass().getName(), ex);
						}
					}
				});
			}
			// When no listeners are registered, an empty list is still passed on.
			notificationService.addAndNotify(newNotifications);
		}

		@Override
		public void onStubRequestUpdated(final StubRequestUpdate update) {
			List<Runnable> newNotifications = new ArrayList<>();
			for (final StubRequestStoreListener listener : delegates) {
				newNotifications.add(new Runnable() {
					@Override
					public void run() {
						try {
							listener.onStubRequestUpdated(update);
						} catch (RuntimeException ex) {
							logger.error("{} failed when notified", listener.getClass().getName(), ex);
						}
					}
				});
			}
			// Each Runnable captures the same update object, so every listener sees one shared
			// instance.
			notificationService.addAndNotify(newNotifications);
		}

		@Override
		public void onStubRequestDeleted(final StubRequest deleted) {
			List<Runnable> newNotifications = new ArrayList<>();
			for (final StubRequestStoreListener listener : delegates) {
				newNotifications.add(new Runnable() {
					@Override
					public void run() {
						try {
							listener.onStubRequestDeleted(deleted);
						} catch (RuntimeException ex) {
							logger.error("{} failed when notified", listener.getClass().getName(), ex);
						}
					}
				});
			}
			// Each listener receives the deleted stub request as returned by the persistence
			// strategy.
			notificationService.addAndNotify(newNotifications);
		}
	}
}
