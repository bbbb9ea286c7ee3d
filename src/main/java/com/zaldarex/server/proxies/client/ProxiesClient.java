/*
 * Creates the resource bundle on first request and keeps it in a static field, so every caller
 * shares one instance; loading the module injects its styles.
 */
package com.zaldarex.server.proxies.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;

/**
 * Proxies module entry point; holds the module's resources.
 */
public class ProxiesClient implements EntryPoint {

	private static Resources resources;

	@Override
	public void onModuleLoad() {
		getResources().style().ensureInjected();
	}

	public static Resources getResources() {
		if (resources == null) {
			resources = GWT.create(Resources.class);
		}
		return resources;
	}
}
