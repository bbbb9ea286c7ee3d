/*
 * GWT CssResource interface: each no-argument method returns the CSS class name GWT generates for
 * the style rule of the same name.
 */
package com.zaldarex.server.vie.client;

import com.google.gwt.resources.client.CssResource;

public interface Style extends CssResource {

    String actionColumn();

    String numericMetricColumn();

    String popupInfoText();

    String lockIconLargeBackground();

    String lockInformationDialog();

    String lockDialog();

    String unlockDialog();

    String requestUnlockDialog();

    String agentRow();

    String agentBoxAction();

    String horizontalFlowPanelChild();
}
