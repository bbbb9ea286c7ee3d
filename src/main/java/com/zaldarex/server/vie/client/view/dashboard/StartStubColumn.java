package com.zaldarex.server.vie.client.view.dashboard;

import com.zaldarex.server.container.client.commands.CommandColumn;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StartStubCommand;

/**
 * Dashboard column with the start stub button of each row that stubs can be started for.
 */
public class StartStubColumn extends CommandColumn<DashboardRow> {

    public StartStubColumn(StartStubCommand.StartStubCommandCallback callback) {
        super(new StartStubCommand(callback));
    }
}
