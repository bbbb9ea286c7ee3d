/*
 * Data grid of observation periods: one age-label column followed by three count columns.
 * refreshDataGrid replaces the rows with a reversed copy of the given list, and the age column
 * labels each row by its position in that copy. The age labels cover the first ten rows.
 */
package com.zaldarex.server.proxies.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.cellview.client.TextColumn;
import com.zaldarex.server.proxies.client.nls.GHMessages;
import com.zaldarex.server.proxies.client.view.IProxiesView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid of the observation statistics of a proxy, one row per 30 second period, newest first.
 */
public class ProxyStatsDataGrid extends DataGrid<IProxiesView.ProxyStat> {

	private static final GHMessages ghMessages = GWT.create(GHMessages.class);

	/** The rows shown, newest period first. */
	private final List<IProxiesView.ProxyStat> rows = new ArrayList<IProxiesView.ProxyStat>();

	public ProxyStatsDataGrid() {
		final String[] ages = { ghMessages.proxyStatsDataGrid_30sAgo(), ghMessages.proxyStatsDataGrid_60sAgo(),
				ghMessages.proxyStatsDataGrid_90sAgo(), ghMessages.proxyStatsDataGrid_120sAgo(),
				ghMessages.proxyStatsDataGrid_150sAgo(), ghMessages.proxyStatsDataGrid_180sAgo(),
				ghMessages.proxyStatsDataGrid_210sAgo(), ghMessages.proxyStatsDataGrid_240sAgo(),
				ghMessages.proxyStatsDataGrid_270sAgo(), ghMessages.proxyStatsDataGrid_300sAgo() };
		addColumn(new TextColumn<IProxiesView.ProxyStat>() {
			@Override
			public String getValue(final IProxiesView.ProxyStat stat) {
				// The position comes from indexOf, which uses the stat's equals, so a stat equal
				// to an earlier one gets that row's label. Rows past the tenth, from index 10 on,
				// get an empty label.
				final int age = rows.indexOf(stat);
				return age < ages.length ? ages[age] : "";
			}
		}, "");
		addColumn(new TextColumn<IProxiesView.ProxyStat>() {
			@Override
			public String getValue(final IProxiesView.ProxyStat stat) {
				return String.valueOf(stat.getObservedRequests());
			}
		}, ghMessages.proxyStatsDataGrid_observedRequests());
		addColumn(new TextColumn<IProxiesView.ProxyStat>() {
			@Override
			public String getValue(final IProxiesView.ProxyStat stat) {
				return String.valueOf(stat.getRecorded());
			}
		}, ghMessages.proxyStatsDataGrid_recorded());
		addColumn(new TextColumn<IProxiesView.ProxyStat>() {
			@Override
			public String getValue(final IProxiesView.ProxyStat stat) {
				return String.valueOf(stat.getRouted());
			}
		}, ghMessages.proxyStatsDataGrid_routed());
	}

	public void refreshDataGrid(final List<IProxiesView.ProxyStat> stats) {
		rows.clear();
		rows.addAll(stats);
		// For example, input [p1, p2, p3] shows p3 as "30s ago", then p2, then p1.
		Collections.reverse(rows);
		// The page size is never below 1, even for an empty list; otherwise every row fits on one
		// page.
		setPageSize(Math.max(rows.size(), 1));
		setRowData(rows);
	}

	/**
	 * True once setRowData has set a nonzero row count; clearDataGrid makes it false again.
	 */
	public boolean hasDisplayData() {
		return getRowCount() > 0;
	}

	public void clearDataGrid() {
		rows.clear();
		// Marks the row count as an exact zero, which empties the grid and makes hasDisplayData
		// false.
		setRowCount(0, true);
	}
}
