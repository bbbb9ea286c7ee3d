/*
 * Callback contract for dashboard row menus: an implementer gets one call per drop-down click,
 * carrying the clicked row's model object and the GWT native event.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.zaldarex.server.vie.client.datamodel.dashboardrows.Scenario;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.ScenariosVirtualComponent;
import com.google.gwt.dom.client.NativeEvent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;

/**
 * Receives clicks on the three ActionColumn drop-down arrows, together with the native click event
 * of each.
 */
public interface ActionColumnListener<T> {

    void componentMenuDropDownClicked(StandardComponent component, NativeEvent event);

    void stubMenuDropDownClicked(StubInstance stub, NativeEvent event);

    void operationMenuDropDownClicked(StandardOperation operation, NativeEvent event);

    /**
     * Overloaded with the next method; Java chooses between them by the declared compile-time type
     * of the first argument, so a Scenario reference reaches this one.
     */
    void scenarioMenuDropDownClicked(Scenario scenario, NativeEvent event);

    /**
     * Same method name, but receives the ScenariosVirtualComponent row rather than a single
     * Scenario.
     */
    void scenarioMenuDropDownClicked(ScenariosVirtualComponent component, NativeEvent event);

}
