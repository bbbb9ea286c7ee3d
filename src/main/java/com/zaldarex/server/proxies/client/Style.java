/*
 * Declares the CSS class names used by the proxies screen, and GWT supplies each method's runtime
 * class name.
 */
package com.zaldarex.server.proxies.client;

import com.google.gwt.resources.client.CssResource;

public interface Style extends CssResource 
{
	String lastPollLabelWarning();

	String lastPollLabelDisconnected();

	String rulesTableViewport();
	
	String rulesTable();
	
	String actionsCell();
	
	String rulesTableNoRulesLabel();

	String observationStopped();

	String activityIdCell();

	String resourcesHeaderCursor();

}
