/*
 * Menu command that asks the stub menu callback to change a stub's response time and then hides
 * the menu. It is enabled only when another user has not locked the environment and the target is
 * a StandardOperationStubInstance in RUNNING state. A visitor over the target gives each stub type
 * its own answer. A locked environment also gets a lock tooltip.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.resources.client.ImageResource;
import com.zaldarex.server.vie.client.VieClient;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperationStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.widget.StubMenuCallback;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

public class ChangeResponseTimeCommand extends AbstractDashboardRowCommand {

    private final StubInstance target;
    private final StubMenuCallback callback;

    public ChangeResponseTimeCommand(Hideable menu, StubInstance target, StubMenuCallback callback) {
        super("Change response time...", menu);
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void execute() {
        callback.changeResponseTime(target);
        hideMenu();
    }

    @Override
    public boolean isEnabled() {
        // always disabled if locked
        if (isEnvironmentLockedByOtherUser(target)) {
            return false;
        }
        // Example: a StandardOperationStubInstance in STOPPING returns FALSE and one in RUNNING
        // returns TRUE, while a DatabaseStubInstance returns FALSE whatever its state.
        Boolean isEnabled = target.accept(new DashboardRowVisitorAdapter<Boolean>() {
            @Override
            public Boolean visit(StandardOperationStubInstance stub) {
                WireStubState state = stub.getState();
                if (WireStubState.RUNNING == state) {
                    // only running stubs can have their response time changed
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }

            @Override
            public Boolean visit(DatabaseStubInstance stub) {
                // database stub should always be disabled because it doesn't have response time
                return Boolean.FALSE;
            }
        });
        // Null is checked before unboxing, because unboxing null would throw NullPointerException.
        // A null answer counts as disabled.
        if (isEnabled != null) {
            return isEnabled;
        } else {
            // other kinds of stub instances are disabled
            return false;
        }
    }

    /**
     * Only the lock case gets its own text; a stub that is not running falls back to the inherited
     * tooltip.
     */
    @Override
    public String getTooltip() {
        if (isEnvironmentLockedByOtherUser(target)) {
            return "This environment is locked";
        }
        return super.getTooltip();
    }

    @Override
    public ImageResource getIcon() {
        return VieClient.getResources().responseTime();
    }

    @Override
    public ImageResource getDisabledIcon() {
        return VieClient.getResources().responseTimeDisabled();
    }
}
