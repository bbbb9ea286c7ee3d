/*
 * Menu command that asks the stub menu callback to reset a stub's metrics and then hides the menu.
 * It is enabled only for a StandardOperationStubInstance in RUNNING state whose environment
 * another user has not locked. A visitor over the target picks the answer for each stub type, and
 * database stubs are always refused. A locked environment also replaces the tooltip with a lock
 * message.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.resources.client.ImageResource;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperationStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.widget.StubMenuCallback;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

public class ResetMetricsCommand extends AbstractDashboardRowCommand {

    private final StubInstance target;
    private final StubMenuCallback callback;

    public ResetMetricsCommand(Hideable menu, StubInstance target, StubMenuCallback callback) {
        super("Reset metrics", menu);
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void execute() {
        callback.resetMetrics(target);
        hideMenu();
    }

    @Override
    public boolean isEnabled() {
        // always disabled if locked
        if (isEnvironmentLockedByOtherUser(target)) {
            return false;
        }
        // Example: a running StandardOperationStubInstance gives TRUE, and the same row in
        // DEPLOYING or ERROR gives FALSE.
        Boolean isEnabled = target.accept(new DashboardRowVisitorAdapter<Boolean>() {
            @Override
            public Boolean visit(StandardOperationStubInstance stub) {
                WireStubState state = stub.getState();
                if (WireStubState.RUNNING == state) {
                    // only running stubs can have their metrics reset
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }

            @Override
            public Boolean visit(DatabaseStubInstance stub) {
                // database stubs can never have their metrics reset
                return Boolean.FALSE;
            }
        });
        // Null is checked before unboxing, because unboxing null would throw; a null answer counts
        // as disabled.
        if (isEnabled != null) {
            return isEnabled;
        } else {
            // other kinds of stub instances are disabled
            return false;
        }
    }

    @Override
    public String getTooltip() {
        // A stub that is not running keeps the inherited tooltip; only the lock gets its own
        // message.
        if (isEnvironmentLockedByOtherUser(target)) {
            return "This environment is locked";
        }
        return super.getTooltip();
    }

    @Override
    public ImageResource getIcon() {
        return Client.getResources().reset();
    }

    @Override
    public ImageResource getDisabledIcon() {
        return Client.getResources().resetDisabled();
    }
}
