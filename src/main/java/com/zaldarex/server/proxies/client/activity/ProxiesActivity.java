/*
 * Builds the proxies view and its presenter when started, places the view in the given panel and
 * starts polling the server for the proxy list and domain rules. Each poll result goes into the
 * presenter through showProxies and then showDomainRules. The activity also handles refresh
 * requests from the event bus by restarting that poller. Stopping or cancelling it cancels the
 * poller and lets the presenter clean up. Because the dispatcher is created in start,
 * refreshProxies does nothing before start or after teardown.
 */
package com.zaldarex.server.proxies.client.activity;

import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.JavascriptDateFormatter;
import com.zaldarex.server.container.client.Preferences;
import com.zaldarex.server.container.client.RepeatingDispatcher;
import com.zaldarex.server.container.client.sessioncontext.CustomClientSessionContext;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.client.view.ViewContext;
import com.zaldarex.server.proxies.client.event.RefreshProxiesRequestEvent;
import com.zaldarex.server.proxies.client.event.RefreshProxiesRequestHandler;
import com.zaldarex.server.proxies.client.nls.GHMessages;
import com.zaldarex.server.proxies.client.place.Agents;
import com.zaldarex.server.proxies.client.presenter.ProxiesPresenter;
import com.zaldarex.server.proxies.client.presenter.ProxyRulesFactory;
import com.zaldarex.server.proxies.client.presenter.WireObjectsMap;
import com.zaldarex.server.proxies.client.view.IProxiesView;
import com.zaldarex.server.proxies.client.view.ProxiesView;
import com.zaldarex.server.proxies.shared.action.GetProxiesAction;
import com.zaldarex.server.proxies.shared.action.GetProxiesResult;

/**
 * This activity creates the Proxies list view
 * and loads its presenter.
 */
public class ProxiesActivity extends AbstractActivity implements RefreshProxiesRequestHandler {
	private IProxiesView view;
	private final CustomClientSessionContext clientSessionContext;
	private ProxiesPresenter presenter;
	/**
	 * Null before start and after clearTimer, and refreshProxies checks for that.
	 */
	private RepeatingDispatcher repeatingDispatcher;
	private final Preferences preferences;
	
	public ProxiesActivity(Agents place, IClientSessionContext clientSessionContext, Preferences preferences) {
		// Wraps the context that was passed in, and start later attaches this activity's event bus
		// to the wrapper.
		this.clientSessionContext = new CustomClientSessionContext(clientSessionContext);
		this.preferences = preferences;
	}

	@Override
	public void start(AcceptsOneWidget panel, EventBus eventBus) {
		//  create view
		view = new ProxiesView();

		//  create presenter
		clientSessionContext.setEventBus(eventBus);
		// The bus must be set first because the presenter takes its dispatcher from this context
		// and fires refresh events on its bus.
		IViewContext viewContext = new ViewContext(Client.getMainWindowPresenter().getView());
		presenter = new ProxiesPresenter(
				view, 
				viewContext, 
				clientSessionContext,
				new JavascriptDateFormatter(), 
				new ProxyRulesFactory(GWT.<GHMessages>create(GHMessages.class)), 
				new WireObjectsMap(),
				preferences
				);

		// The view is placed in the panel before presenter.start, which applies saved settings to
		// it and fires the first refresh request.
		panel.setWidget(view);
		presenter.start();

		repeatingDispatcher = new RepeatingDispatcher(clientSessionContext);
		GetProxiesAction proxiesAction = new GetProxiesAction();

		// Every successful poll replaces the proxy list first and then the domain rules table.
		repeatingDispatcher.executeRepeating(proxiesAction, new DefaultAsyncCallback<GetProxiesResult>() {

			@Override
			public void onSuccess(GetProxiesResult result) {
				presenter.showProxies(result.getProxies());
				presenter.showDomainRules(result.getProxyRulesResult());
			}
		});

		// Presenter actions such as clearing a rule or removing an engine fire this event, so the
		// poller restarts at once and does not wait for its next round.
		eventBus.addHandler(RefreshProxiesRequestEvent.TYPE, this);
	}

	@Override
	public void onCancel() {
		super.onCancel();
		// Teardown is the same as in onStop, and presenter is null here if start never ran.
		clearTimer();
		if (presenter != null)
			presenter.cleanup();
	}

	@Override
	public void onStop() {
		super.onStop();
		clearTimer();
		if (presenter != null)
			presenter.cleanup();
	}

	/**
	 * Nulling the field makes a second call, for example onCancel followed by onStop, do nothing,
	 * and it turns refreshProxies into a no-op.
	 */
	private void clearTimer() {
		if (repeatingDispatcher != null) {
			repeatingDispatcher.cancel();
			repeatingDispatcher = null;
		}
	}

	@Override
	public void refreshProxies() {
		if (repeatingDispatcher != null) {
			repeatingDispatcher.restart(); 
		}
	}
}
