/*
 * Assembles the results gallery, with an executions view and presenter nested inside the gallery
 * view. start wires each view to its presenter, shows the gallery, then starts the executions
 * presenter before the gallery presenter. The gallery view and its data provider share one
 * selection model. equals lets the activity manager keep this activity running when the next place
 * matches the running presenter's place.
 */
package com.zaldarex.server.results.client.activity;

import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.view.client.SingleSelectionModel;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.JavascriptDateFormatter;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.results.client.datamodel.ResultsGalleryDataProvider;
import com.zaldarex.server.results.client.nls.GHMessages;
import com.zaldarex.server.results.client.place.Results;
import com.zaldarex.server.results.client.presenter.ExecutionsFactory;
import com.zaldarex.server.results.client.presenter.ExecutionsPresenter;
import com.zaldarex.server.results.client.presenter.ResultsGalleryPresenter;
import com.zaldarex.server.results.client.view.ExecutionsView;
import com.zaldarex.server.results.client.view.IResultsGalleryView.AppModelItem;
import com.zaldarex.server.results.client.view.ResultsGalleryView;

/**
 * The results gallery: pick a results database, time range, type and name, then browse the app
 * model items found and their executions.
 */
public class ResultsGalleryActivity extends AbstractActivity {

	private final Results place;
	/**
	 * Null until start, and equals depends on it.
	 */
	private ResultsGalleryPresenter presenter;

	public ResultsGalleryActivity(Results place) {
		this.place = place;
	}

	@Override
	public void start(AcceptsOneWidget panel, EventBus eventBus) {
		IClientSessionContext clientSessionContext = Client.getClientSessionContext();

		ExecutionsView executionsView = new ExecutionsView(new JavascriptDateFormatter());
		ExecutionsPresenter executionsPresenter = new ExecutionsPresenter(executionsView, place);
		executionsView.setPresenter(executionsPresenter);

		// One selection model is handed to both the gallery view and the data provider, so a
		// selection made in the view is the one the provider sees.
		SingleSelectionModel<AppModelItem> selectionModel = new SingleSelectionModel<AppModelItem>();
		ResultsGalleryView view = new ResultsGalleryView(executionsView, selectionModel);
		ResultsGalleryDataProvider dataProvider = new ResultsGalleryDataProvider(clientSessionContext.getDispatcher(),
				selectionModel, new ExecutionsFactory(), GWT.<GHMessages>create(GHMessages.class));
		presenter = new ResultsGalleryPresenter(view, clientSessionContext,
				Client.getPreferences(), dataProvider, executionsPresenter, place);
		view.setPresenter(presenter);

		panel.setWidget(view);
		// The executions presenter starts first, so it is already running when the gallery
		// presenter starts.
		executionsPresenter.start();
		presenter.start();
	}

	/**
	 * The gallery announces the place of each selection itself; for that place the running gallery is
	 * kept rather than started again (the activity manager compares the current activity with the
	 * next).
	 */
	@Override
	public boolean equals(Object other) {
		// Compares the running presenter's current place, not the place given to the constructor,
		// with the other activity's place. An unstarted activity is never equal to anything,
		// itself included.
		return other instanceof ResultsGalleryActivity && presenter != null
				&& presenter.getPlace().equals(((ResultsGalleryActivity) other).place);
	}

	@Override
	public int hashCode() {
		// A constant for every instance, which stays consistent with equals, since equal
		// activities are always of this class.
		return ResultsGalleryActivity.class.hashCode();
	}
}
