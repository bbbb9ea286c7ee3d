/*
 * Each method returns the class name GWT generates for the same-named selector in Style.css.
 */
package com.zaldarex.server.vie.client;

import com.google.gwt.resources.client.CssResource;

public interface Style extends CssResource {
    String actionColumn();
    String numericMetricColumn();
    String warningText();
    String popupInfoText();
    String agentRow();
    String agentBoxAction();
    String horizontalFlowPanelChild();
}
