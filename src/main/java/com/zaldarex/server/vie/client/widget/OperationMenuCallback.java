/*
 * Gathers the callbacks the operation menu needs, stopping all stubs and starting a stub, without
 * adding any of its own.
 */
package com.zaldarex.server.vie.client.widget;

import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StartStubCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopAllStubsCommand;

public interface OperationMenuCallback extends StopAllStubsCommand.StopAllStubsCallback,
        StartStubCommand.StartStubCommandCallback {

}
