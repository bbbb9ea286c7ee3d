package com.zaldarex.server.container.starter.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;

public class ContainerStarterClient
	implements
		EntryPoint {
	/**
	 * Stays null until onModuleLoad runs, so getResources returns null before module load.
	 */
	private static Resources resources;

	/**
	 * This is the entry point method.
	 */
	@Override
	public void onModuleLoad() {
		resources = GWT.create(Resources.class);
		resources.style().ensureInjected();
	}

	/**
	 * @return the default resources
	 */
	public static Resources getResources() {
		return resources;
	}
}
