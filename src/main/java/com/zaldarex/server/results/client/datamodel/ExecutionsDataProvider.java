package com.zaldarex.server.results.client.datamodel;

import com.google.gwt.view.client.AbstractDataProvider;
import com.google.gwt.view.client.ListDataProvider;
import com.zaldarex.server.results.client.view.IExecutionsView.Execution;

import java.util.List;

/**
 * The executions of one app model item, as found by the last search.
 */
public class ExecutionsDataProvider {

	private final ListDataProvider<Execution> dataProvider;

	public ExecutionsDataProvider(List<Execution> executions) {
		this.dataProvider = new ListDataProvider<Execution>(executions);
	}

	public AbstractDataProvider<Execution> getAbstractDataProvider() {
		return dataProvider;
	}
}
