/*
 * Builds the execution records screen when the activity starts and tears it down when it stops.
 * start wires a view to a presenter, backed by a data provider that reads through the session's
 * dispatcher for this place. It then shows the view and starts the presenter. onStop saves the
 * presenter's state and clears the shared main window's button bar.
 */
package com.zaldarex.server.results.client.activity;

import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.JavascriptDateFormatter;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.results.client.datamodel.ExecutionRecordsDataProvider;
import com.zaldarex.server.results.client.place.Results;
import com.zaldarex.server.results.client.presenter.ExecutionRecordsFactory;
import com.zaldarex.server.results.client.presenter.ExecutionRecordsPresenter;
import com.zaldarex.server.results.client.view.ExecutionRecordsView;

/**
 * The execution records of one execution with the reports of the selected record. Report URLs
 * are relative to the host page.
 */
public class ExecutionRecordsActivity extends AbstractActivity {

	private final Results place;
	/**
	 * Set only in start, so it is still null if onStop runs without a prior start.
	 */
	private ExecutionRecordsPresenter presenter;

	public ExecutionRecordsActivity(Results place) {
		this.place = place;
	}

	@Override
	public void start(AcceptsOneWidget panel, EventBus eventBus) {
		IClientSessionContext clientSessionContext = Client.getClientSessionContext();
		ExecutionRecordsView view = new ExecutionRecordsView();
		ExecutionRecordsDataProvider dataProvider = new ExecutionRecordsDataProvider(clientSessionContext.getDispatcher(),
				place, new ExecutionRecordsFactory(new JavascriptDateFormatter()));
		presenter = new ExecutionRecordsPresenter(view, dataProvider, place, GWT.getHostPageBaseURL(), clientSessionContext);
		// The view is given its presenter before it is shown and before presenter.start runs.
		view.setPresenter(presenter);
		panel.setWidget(view);
		presenter.start();
	}

	@Override
	public void onStop() {
		// Skips saving when start never ran and no presenter exists.
		if (presenter != null) {
			presenter.saveState();
		}
		// The shared main window's button bar is cleared even when no presenter was made.
		Client.getMainWindowPresenter().getView().getButtonBar().removeAllButtons();
	}
}
