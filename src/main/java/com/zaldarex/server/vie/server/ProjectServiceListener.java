/*
 * Declares callbacks for project creation, replacement and deletion. FairDelegate implements them
 * by fanning each event out to its registered listeners. For each event it wraps one call per
 * listener in a Runnable and hands the whole batch to NotificationService.addAndNotify, which
 * decides when the tasks run. Each Runnable catches and logs RuntimeException, so a failing
 * listener does not throw out of its task.
 */
package com.zaldarex.server.vie.server;

import com.zaldarex.server.container.server.util.NotificationService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface ProjectServiceListener {
	public void onProjectCreated(Project project);
	public void onProjectReplaced(Project oldProject, Project newProject);
	public void onProjectDeleted(Project project);
	
	public static class FairDelegate implements ProjectServiceListener {
		private final static Logger logger = LoggerFactory.getLogger(ProjectServiceListener.FairDelegate.class);
		/**
		 * CopyOnWriteArrayList lets listeners be added or removed while an event loop is
		 * iterating. The loop sees the list as it was when the loop started, so a listener added
		 * mid-dispatch misses that event.
		 */
		private final List<ProjectServiceListener> delegates = new CopyOnWriteArrayList<>();
		private final NotificationService notificationService;
		
		public FairDelegate(final NotificationService notificationService) {
			this.notificationService = notificationService;
		}
		
		/**
		 * Null is ignored. The same listener added twice is notified twice, and removeListener
		 * drops only one occurrence.
		 */
		public void addListener(final ProjectServiceListener listener) {
			if(listener != null)
				delegates.add(listener);
		}
		
		public void removeListener(final ProjectServiceListener listener) {
			if(listener != null)
				delegates.remove(listener);
		}
		
		@Override
		public void onProjectCreated(final Project project) {
			// The listener list is read when the event arrives, not when the tasks run, so a
			// listener removed afterwards can still receive this event.
			final List<Runnable> newNotifications = new ArrayList<>();
			for(final ProjectServiceListener listener : delegates){
				newNotifications.add(new Runnable(){
					@Override
					public void run() {
						try{
							listener.onProjectCreated(project);
						} catch(RuntimeException ex) {
							logger.error("{} failed when notified", listener.getClass().getName(), ex);
						}
					}
				});
			}
			notificationService.addAndNotify(newNotifications);
		}

		@Override
		public void onProjectReplaced(final Project oldProject, final Project newProject) {
			final List<Runnable> newNotifications = new ArrayList<>();
			for(final ProjectServiceListener listener : delegates){
				newNotifications.add(new Runnable(){
					@Override
					public void run() {
						try{
							listener.onProjectReplaced(oldProject, newProject);
						} catch(RuntimeException ex) {
							logger.error("{} failed when notified", listener.getClass().getName(), ex);
						}
					}
				});
			}
			notificationService.addAndNotify(newNotifications);
		}

		@Override
		public void onProjectDeleted(final Project project) {
			final List<Runnable> newNotifications = new ArrayList<>();
			for(final ProjectServiceListener listener : delegates){
				newNotifications.add(new Runnable(){
					@Override
					public void run() {
						try{
							listener.onProjectDeleted(project);
						} catch(RuntimeException ex) {
							logger.error("{} failed when notified", listener.getClass().getName(), ex);
						}
					}
				});
			}
			notificationService.addAndNotify(newNotifications);
		}
	}
}
