package com.zaldarex.server.scheduling.client.view;

import com.google.gwt.user.client.ui.IsWidget;
import com.zaldarex.server.scheduling.shared.ScheduledTest;

/**
 * View for scheduling pane.
 * 
 */
public interface ISchedulingView extends IsWidget {

  /**
   * Objects implementing this interface can receive scheduling view ui events.
   * 
   */
  public interface Presenter {
    /**
     * The key is the job name from the view's hidden key column. The presenter uses it to find the
     * test.
     */
    void pauseClicked(String key);

    void playClicked(String key);

    void deleteClicked(String key);

    void runNowClicked(String key);
  }

  /**
   * Set the presenter instance for this view.
   * 
   * @param presneter
   */
  void setPresenter(Presenter presneter);

  void addTest(ScheduledTest test);

  void removeAllTests();

  void updateTest(ScheduledTest test);

  void removeTest(ScheduledTest test);

  void updateCurrentTime();

}
