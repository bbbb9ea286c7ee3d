/*
 * Collects every action the component menu can ask for: stopping all stubs and starting a stub
 * through the two inherited callback types, plus showing a component's log.
 */
package com.zaldarex.server.vie.client.widget;

import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StartStubCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopAllStubsCommand;

public interface ComponentMenuCallback extends StopAllStubsCommand.StopAllStubsCallback,
        StartStubCommand.StartStubCommandCallback {

    /**
     * Shows the log for the given component.
     * 
     * @param component
     *            the component
     */
    void viewLog(StandardComponent component);
}
