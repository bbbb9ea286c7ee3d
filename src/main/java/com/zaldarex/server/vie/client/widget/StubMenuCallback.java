/*
 * Callback for the stub instance menu. It adds change response time, reset metrics and clone to
 * the stop callback it extends.
 */
package com.zaldarex.server.vie.client.widget;

import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopStubCommand;

/**
 * Receives the choices of the stub instance menu.
 */
public interface StubMenuCallback extends StopStubCommand.StopStubCallback {

    void changeResponseTime(StubInstance target);

    void resetMetrics(StubInstance target);

    /**
     * Called by the clone command after the menu is hidden.
     */
    void cloneStubInstanceClicked(StubInstance target);
}
