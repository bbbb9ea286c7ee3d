/*
 * Declares the localized strings for the scheduling pane, and GWT generates the implementation
 * when GWT.create is called. Each method returns the message for its own key. Methods prefixed
 * schedulingView_ supply the view's headings, status text and control tooltips. The others name
 * the pane itself.
 */
package com.zaldarex.server.scheduling.client.nls;

import com.google.gwt.i18n.client.Messages;

/** 
 * Scheduling strings.
 */  
public interface GHMessages extends Messages {

  String scheduling_scheduling();

  String schedulingView_agent();

  String schedulingView_anyAgent();

  String schedulingView_controls();

  String schedulingView_lastRun();

  String schedulingView_nextRun();

  String schedulingView_pauseScheduling();

  String schedulingView_removeScheduling();

  String schedulingView_resumeScheduling();

  String schedulingView_running();

  String schedulingView_runNow();

  String schedulingView_scheduled();

  String schedulingView_schedulingDetails();

  String schedulingView_status();

  String schedulingView_test();

  String schedulingWebContentProvider_scheduling();

  String schedulingView_lastUpdated();

  String schedulingView_suspended();

  String schedulingView_calculating();

  String schedulingWebContentProvider_schedulingToolTip();

}
