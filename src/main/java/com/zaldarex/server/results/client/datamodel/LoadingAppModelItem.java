/*
 * Message-only tree node: its name is the text shown, it has no id and no parent, and accept
 * routes to the visitor's NoData overload.
 */
package com.zaldarex.server.results.client.datamodel;

import com.google.gwt.core.client.GWT;
import com.zaldarex.server.results.client.nls.GHMessages;
import com.zaldarex.server.results.client.view.IResultsGalleryView.AppModelItem;
import com.zaldarex.server.results.client.view.IResultsGalleryView.AppModelItemVisitor;
import com.zaldarex.server.results.client.view.IResultsGalleryView.NoData;

/**
 * A tree node that only carries a message: "loading" while the search runs, or why there is
 * nothing to show.
 */
public class LoadingAppModelItem implements NoData {

	/**
	 * Shared loading node whose text comes from the GWT-generated messages when the class is
	 * initialised; other texts need a new instance.
	 */
	public static final LoadingAppModelItem INSTANCE = new LoadingAppModelItem(
			GWT.<GHMessages>create(GHMessages.class).loadingAppModelItem_loading());

	private final String name;

	public LoadingAppModelItem(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public AppModelItem getParent() {
		return null;
	}

	@Override
	public <RETURN_TYPE> RETURN_TYPE accept(AppModelItemVisitor<RETURN_TYPE> visitor) {
		return visitor.visit(this);
	}
}
