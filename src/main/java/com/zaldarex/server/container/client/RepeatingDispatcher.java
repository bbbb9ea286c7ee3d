/*
 * Runs one action over and over, sending each new request only once the previous response, success
 * or failure, has been handed to the caller and the delay has passed. The outer class holds at
 * most one timer: executeRepeating creates it, and restart, cancel and pause act on it. The inner
 * timer serves as the dispatch callback, the deferred command and the timer. A response goes to
 * the caller's callback, then a deferred command schedules the timer for the delay, and when the
 * timer fires the action is dispatched again. Repetition goes on only while the timer is not
 * cancelled and autoUpdate is true.
 */
package com.zaldarex.server.container.client;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.zaldarex.server.container.client.event.UserProfileSetEvent;
import com.zaldarex.server.container.client.event.UserProfileSetHandler;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Manages a special case where actions are repeated periodically with a delay
 * in between, to ensure that there is always a delay between one complete
 * round trip being processed and the next being sent.
 */
public class RepeatingDispatcher implements IRepeatingDispatcher {

	/**
	 * Default gap between one response and the next request, used by the one-argument constructor.
	 */
	private static final int FIVE_SECONDS_IN_MILLIS = 5000;
	private final IClientSessionContext clientSessionContext;
	private final int delay;
	/**
	 * Null means nothing is scheduled; executeRepeating requires null, and only cancel() sets it
	 * back.
	 */
	private RepeatingDispatcherTimer<?> timer;
	/**
	 * Read on every response; when false, that response is still delivered but no further request
	 * is scheduled.
	 */
	private boolean autoUpdate;

	public RepeatingDispatcher(IClientSessionContext clientSessionContext) {
		this(clientSessionContext, FIVE_SECONDS_IN_MILLIS);
	}

	public RepeatingDispatcher(IClientSessionContext clientSessionContext,
			int delay) {
		this.clientSessionContext = clientSessionContext;
		this.delay = delay;

		// Keeps autoUpdate in step with later profile events; an event with a null profile leaves
		// the previous value.
		clientSessionContext.getEventBus().addHandler(
				UserProfileSetEvent.TYPE, new UserProfileSetHandler() {
					@Override
					public void userProfileSet(UserProfileSetEvent event) {
						UserProfileDetails userProfile = event
								.getUserProfile();
						if (userProfile != null) {
							autoUpdate = event.getUserProfile().autoUpdate;
						}
					}
				});

		// The handler only sees later events, so the starting value comes from the current
		// profile, defaulting to true.
		UserProfileDetails userProfile = clientSessionContext.getUserProfile();
		if ( userProfile != null ) {
			this.autoUpdate = userProfile.autoUpdate;
		} else {
			// Until the user profile is set.
			this.autoUpdate = true;
		}
	}

	@Override
	public <ResultType extends Result> void executeRepeating(
			Action<ResultType> action,
			AsyncCallback<? super ResultType> callback) {
		// pause() keeps the timer, so after a pause this still throws until cancel() is called.
		if (timer != null) {
			throw new IllegalStateException(
					"Only one action can be scheduled at once on a RepeatingDispatcher. Use the cancel() or restart() methods instead.");
		}
		timer = new RepeatingDispatcherTimer<ResultType>(action, callback);
		// The first request is dispatched at once, inside this call.
		timer.run();
	}

	@Override
	public <ResultType extends Result> void executeRepeating(
			Action<ResultType> action,
			AsyncCallback<? super ResultType> callback, int initialDelay) {
		if (timer != null) {
			throw new IllegalStateException(
					"Only one action can be scheduled at once on a RepeatingDispatcher. Use the cancel() or restart() methods instead.");
		}
		timer = new RepeatingDispatcherTimer<ResultType>(action, callback);
		// The first request waits initialDelay milliseconds, for example 2000 for two seconds,
		// instead of going out at once.
		timer.schedule(initialDelay);
	}

	@Override
	public void restart() {
		if (timer != null) {
			timer.cancel();
			// run() clears the cancelled flag, so restart also resumes a paused or
			// auto-update-stopped timer with an immediate request.
			timer.run();
		}
	}

	@Override
	public void cancel() {
		if (timer != null) {
			timer.cancel();
		}
		// Clearing the field lets executeRepeating be called again.
		timer = null;
	}
	
	@Override
	public void pause() {
		// Unlike cancel(), the timer is kept so that restart() can resume it.
		if (timer != null) {
			timer.cancel();
		}
	}

	private final class RepeatingDispatcherTimer<ResultType extends Result>
			extends Timer implements AsyncCallback<ResultType>,
			Scheduler.ScheduledCommand {
		private final Action<ResultType> action;
		private final AsyncCallback<? super ResultType> callback;
		/**
		 * Set by cancel so that responses or deferred commands arriving afterwards do not
		 * reschedule; cleared again by run().
		 */
		private boolean cancelled = false;

		private RepeatingDispatcherTimer(Action<ResultType> action,
				AsyncCallback<? super ResultType> callback) {
			this.action = action;
			this.callback = callback;
		}

		@Override
		public void run() {
			cancelled = false;
			clientSessionContext.getDispatcher().execute(action, this);
		}

		@Override
		public void onSuccess(ResultType result) {
			callback.onSuccess(result);
			rescheduleDeferred();
		}

		@Override
		public void onFailure(Throwable caught) {
			callback.onFailure(caught);
			rescheduleDeferred();
		}

		private void rescheduleDeferred() {
			// Once autoUpdate stops the cycle, only restart() or a new executeRepeating starts it
			// again.
			if (!cancelled && RepeatingDispatcher.this.autoUpdate ) {
				clientSessionContext.getScheduler().scheduleDeferred(this);
			}
		}

		@Override
		public void execute() {
			if (!cancelled) {
				// The delay counts from here, after the caller's callback has returned; the flag
				// is checked again because cancel may have come in between.
				schedule(delay);
			}
		}

		@Override
		public void cancel() {
			// The flag is set as well, since super.cancel() only stops a pending timer and not an
			// in-flight request or queued command.
			cancelled = true;
			super.cancel();
		}
	}
}
