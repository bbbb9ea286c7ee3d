package com.zaldarex.server.theme.client;

import com.google.gwt.resources.client.CssResource;

/**
 * Stacking order of the application's dialogs: errors above logins above progress dialogs.
 */
public interface ZIndexStyle extends CssResource {
	String errorDialog();

	String loadingDialog();

	String loginDialog();
}
