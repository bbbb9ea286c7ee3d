package com.zaldarex.server.vie.server.scenario.store;

import com.zaldarex.server.container.server.util.NotificationService;
import com.zaldarex.server.vie.server.scenario.Scenario;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hook for receiving notifications about the state of the scenarios.
 *
 */
public interface ScenarioStoreListener {

	/**
	 * Receive a scenario created event.
	 *
	 * @param created the scenario that was created
	 */
	void onScenarioCreated(Scenario created);

	/**
	 * Receive a scenario modified event.
	 *
	 * @param update the scenario that was updated
	 */
	void onScenarioUpdated(ScenarioUpdate update);

	/**
	 * Receive a scenario deleted event.
	 *
	 * @param deleted the scenario that was deleted
	 */
	void onScenarioDeleted(Scenario deleted);

	/**
	 * A do-nothing implementation.
	 */
	public static class Adapter
		implements ScenarioStoreListener {

		@Override
		public void onScenarioCreated(
			final Scenario created) {
		}

		@Override
		public void onScenarioUpdated(
			final ScenarioUpdate update) {
		}

		@Override
		public void onScenarioDeleted(
			final Scenario deleted) {
		}

	}

	/**
	 * Passes each event to every registered listener as a task handed to the
	 * notification service; a failing listener is logged and does not affect
	 * the others.
	 */
	public static class FairDelegate
		implements ScenarioStoreListener {

		private final static Logger logger = LoggerFactory.getLogger(FairDelegate.class);

		/**
		 * Copy-on-write, so each event iterates over a snapshot. Listeners added or removed during
		 * dispatch neither throw nor change that event's recipients. A listener registered twice
		 * is notified twice, and one removal drops only one registration.
		 */
		private final List<ScenarioStoreListener> delegates = new CopyOnWriteArrayList<ScenarioStoreListener>();
		private final NotificationService notificationService;

		public FairDelegate(final NotificationService notificationService) {
			this.notificationService = notificationService;
		}

		public void addListener(
			final ScenarioStoreListener listener) {
			// Null is ignored, so callers need no check of their own.
			if (listener != null) {
				delegates.add(listener);
			}
		}

		public void removeListener(
			final ScenarioStoreListener listener) {
			if (listener != null) {
				delegates.remove(listener);
			}
		}

		@Override
		public void onScenarioCreated(
			final Scenario created) {
			// One task is built per listener and the batch is handed over together. With no
			// listeners an empty batch is still passed on. Each task holds its listener, so
			// removing a listener afterwards does not stop a task already built.
			List<Runnable> newNotifications = new ArrayList<Runnable>();
			for (final ScenarioStoreListener listener : delegates) {
				newNotifications.add(new Runnable() {

					@Override
					public void run() {
						// Only RuntimeException is caught, so a failing listener is logged and the
						// rest of the batch still runs. An Error is not caught here.
						try {

							listener.onScenarioCreated(created);
						} catch (RuntimeException ex) {
							logger.error("{} failed when notified", listener.getClass().getName(), ex);
						}
					}

				});
			}
			notificationService.addAndNotify(newNotifications);
		}

		@Override
		public void onScenarioUpdated(
			final ScenarioUpdate update) {
			List<Runnable> newNotifications = new ArrayList<Runnable>();
			for (final ScenarioStoreListener listener : delegates) {
				newNotifications.add(new Runnable() {

					@Override
					public void run() {
						try {

							listener.onScenarioUpdated(update);
						} catch (RuntimeException ex) {
							logger.error("{} failed when notified", listener.getClass().getName(), ex);
						}
					}

				});
			}
			notificationService.addAndNotify(newNotifications);
		}

		@Override
		public void onScenarioDeleted(
			final Scenario deleted) {
			List<Runnable> newNotifications = new ArrayList<Runnable>();
			for (final ScenarioStoreListener listener : delegates) {
				newNotifications.add(new Runnable() {

					@Override
					public void run() {
						try {
							listener.onScenarioDeleted(deleted);
						} catch (RuntimeException ex) {
							logger.error("{} failed when notified", listener.getClass().getName(), ex);
						}
					}

				});
			}
			notificationService.addAndNotify(newNotifications);
		}

	}
}
