package com.zaldarex.server.container.client.datamodel;

import com.google.gwt.view.client.HasData;
import com.google.gwt.view.client.ListDataProvider;

import java.util.Collections;

/**
 * A list data provider that initially holds a single placeholder value shown
 * while the real rows are being loaded.
 */
public class AsyncListDataProvider<T> extends ListDataProvider<T> {

	/**
	 * The list starts with exactly one row, the placeholder, held in an unmodifiable
	 * single-element list.
	 */
	public AsyncListDataProvider(T loadingValue) {
		setList(Collections.singletonList(loadingValue));
	}

	@Override
	protected void onRangeChanged(HasData<T> display) {
		super.onRangeChanged(display);
	}
}
