package com.zaldarex.server.results.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

/**
 * Entry point of the results screens; holds their images and styles.
 */
public class ResultsClient implements EntryPoint {

	public interface ResultsResources extends ClientBundle {
		@Source("images/image_menu_item.png")
		ImageResource imageMenuItem();

		@Source("images/image_menu_item_alt.png")
		ImageResource imageMenuItemAlt();

		@Source("Results.css")
		Style style();
	}

	public interface Style extends CssResource {
		String executionRecord();

		String reportFrame();

		String selectedExecutionRecord();

		String indentOneLevel();
	}

	private static ResultsResources resources;

	@Override
	public void onModuleLoad() {
		getResources();
	}

	/**
	 * Created and injected on first use, so views built before the entry point runs get them too.
	 */
	public static ResultsResources getResources() {
		if (resources == null) {
			resources = GWT.create(ResultsResources.class);
			resources.style().ensureInjected();
		}
		return resources;
	}
}
