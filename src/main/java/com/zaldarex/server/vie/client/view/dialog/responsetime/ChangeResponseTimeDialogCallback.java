package com.zaldarex.server.vie.client.view.dialog.responsetime;

import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;

/**
 * Receives the response time chosen for a stub instance.
 */
public interface ChangeResponseTimeDialogCallback {

    void changeResponseTime(StubInstance stub, ResponseTime responseTime);
}
