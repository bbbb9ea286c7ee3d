/*
 * Five-row grid of label and value pairs describing one proxy, with list boxes for its log level
 * and observation level. setProxy fills in the values and rebuilds the observation list. The
 * change handlers use both the proxy and the presenter, so setProxy and setViewPresenter must both
 * have run before the user can change either list.
 */
package com.zaldarex.server.proxies.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.ListBox;
import com.zaldarex.server.proxies.client.nls.GHMessages;
import com.zaldarex.server.proxies.client.view.IProxiesView;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;

/**
 * The details of the proxy shown at the top of the rules dialog, with its log level and
 * observation level choices.
 */
public class ProxyDialogLayout extends Composite {

	private static final GHMessages ghMessages = GWT.create(GHMessages.class);

	/**
	 * Wire values of the log levels. Their order matches the list entries, so one index selects
	 * both.
	 */
	private static final String[] LOG_LEVELS = { "DEBUG", "INFO", "WARN", "ERROR" };

	private final Grid grid = new Grid(5, 2);
	private final ListBox logLevel = new ListBox();
	private final ListBox observationLevel = new ListBox();
	private IProxiesView.Proxy proxy;
	private IProxiesView.Presenter presenter;

	public ProxyDialogLayout() {
		initWidget(grid);
		grid.setText(0, 0, ghMessages.proxyDialogLayout_id());
		grid.setText(1, 0, ghMessages.proxyDialogLayout_configLocation());
		grid.setText(2, 0, ghMessages.proxyDialogLayout_capabilities());
		grid.setText(3, 0, ghMessages.proxyDialogLayout_logLevel());
		grid.setText(4, 0, ghMessages.proxyDialogLayout_observationLevel());
		// Each entry shows translated text but carries the wire value, and getSelectedValue
		// returns that value.
		logLevel.addItem(ghMessages.ProxiesView_debug(), LOG_LEVELS[0]);
		logLevel.addItem(ghMessages.ProxiesView_info(), LOG_LEVELS[1]);
		logLevel.addItem(ghMessages.ProxiesView_warn(), LOG_LEVELS[2]);
		logLevel.addItem(ghMessages.ProxiesView_error(), LOG_LEVELS[3]);
		logLevel.setTitle(ghMessages.proxyDialogLayout_selectLogLevel());
		observationLevel.setTitle(ghMessages.proxyDialogLayout_selectObservationLevel());
		logLevel.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(final ChangeEvent event) {
				// The value is stored on the proxy first, so the presenter receives the proxy
				// already carrying the new level.
				proxy.setLogLevel(logLevel.getSelectedValue());
				presenter.onSetLogLevel(proxy);
			}
		});
		observationLevel.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(final ChangeEvent event) {
				// The selected index is passed as the level number, so the entries must stay in
				// level order.
				presenter.onSetObservationLevel(proxy, observationLevel.getSelectedIndex());
			}
		});
	}

	public void setProxy(final IProxiesView.Proxy proxy) {
		this.proxy = proxy;
		grid.setText(0, 1, proxy.getIdentifierName());
		grid.setText(1, 1, proxy.getConfigurationLocation());
		grid.setText(2, 1, proxy.getCapabilitiesDescription());
		setLogLevel(proxy.getLogLevel());
		// The index of an entry is its observation level: 0 none, 1 statistics, 2 resources.
		observationLevel.clear();
		final int max = proxy.getMaxSupportedObservationLevel();
		// Row 4 then shows a message in place of the list, and the list stays empty.
		if (max == WireProxy.OBSERVATION_LEVEL_NONE) {
			grid.setText(4, 1, ghMessages.proxyDialogLayout_observationsNotSupported());
			return;
		}
		observationLevel.addItem(ghMessages.proxyDialogLayout_none());
		observationLevel.addItem(ghMessages.proxyDialogLayout_statistics());
		// A proxy whose maximum is below the resources level gets only the none and statistics
		// entries.
		if (max >= WireProxy.OBSERVATION_LEVEL_RESOURCES) {
			observationLevel.addItem(ghMessages.proxyDialogLayout_resources());
		}
		grid.setWidget(4, 1, observationLevel);
	}

	/**
	 * Matching ignores case, so "warn" selects index 2. An unknown or null level keeps the
	 * previous selection. The list is placed in row 3 in every case.
	 */
	public void setLogLevel(final String level) {
		for (int i = 0; i < LOG_LEVELS.length; i++) {
			if (LOG_LEVELS[i].equalsIgnoreCase(level)) {
				logLevel.setSelectedIndex(i);
			}
		}
		grid.setWidget(3, 1, logLevel);
	}

	/**
	 * Stores the presenter that both change handlers call.
	 */
	public void setViewPresenter(final IProxiesView view, final IProxiesView.Presenter presenter) {
		this.presenter = presenter;
	}

	/**
	 * A level at or beyond the item count is ignored, for example level 2 when only two entries
	 * exist, or any level when the list is empty.
	 */
	public void setObservationLevel(final int level) {
		if (level < observationLevel.getItemCount()) {
			observationLevel.setSelectedIndex(level);
		}
	}
}
