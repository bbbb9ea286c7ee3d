package com.zaldarex.server.results.client.view;

import com.google.gwt.cell.client.TextCell;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.TreeViewModel;

/**
 * A tree with nothing in it, shown until a search has been made.
 */
public class EmptyTreeViewModel implements TreeViewModel {

	@Override
	public <T> NodeInfo<?> getNodeInfo(T value) {
		return new DefaultNodeInfo<String>(new ListDataProvider<String>(), new TextCell());
	}

	@Override
	public boolean isLeaf(Object value) {
		return value != null;
	}
}
