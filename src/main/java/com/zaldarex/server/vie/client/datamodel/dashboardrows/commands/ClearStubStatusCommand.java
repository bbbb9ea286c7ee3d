/*
 * Menu command shown for a stub that is DEPLOYING or in ERROR; it calls the callback's stopStub
 * and then hides the menu. Its caption and icons are chosen from the target's current state each
 * time they are requested. ERROR gives "Clear error" with the clear icons, and any other state
 * gives "Cancel deployment" with the stop icons. It is disabled while another user has locked the
 * environment or the stub is STOPPING.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.widget.StubMenuCallback;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

public class ClearStubStatusCommand extends AbstractDashboardRowCommand {

    public interface ClearStubStatusCommandTemplates extends SafeHtmlTemplates {

        @Template("Cancel deployment")
        SafeHtml deployingStubCaption();

        @Template("Clear error")
        SafeHtml errorStubCaption();
    }

    /**
     * GWT.create generates the template implementation, whose methods return the fixed caption
     * text as SafeHtml.
     */
    private final ClearStubStatusCommandTemplates templates = GWT
        .create(ClearStubStatusCommandTemplates.class);

    private final StubInstance target;
    private final StubMenuCallback callback;

    public ClearStubStatusCommand(Hideable menu, StubInstance target, StubMenuCallback callback) {
        super(menu);
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // Both captions lead to this same stopStub call; only the wording differs by state.
        callback.stopStub(target);
        hideMenu();
    }

    @Override
    public SafeHtml getCaption() {
        WireStubState state = target.getState();
        switch (state) {
            case ERROR:
                return this.templates.errorStubCaption();
            default:
                return this.templates.deployingStubCaption();
        }
    }

    @Override
    public boolean isEnabled() {
        // always disabled if locked
        if (isEnvironmentLockedByOtherUser(target)) {
            return false;
        }
        WireStubState state = target.getState();
        if (WireStubState.STOPPING == state) {
            return false;
        }
        return true;
    }

    @Override
    public String getTooltip() {
        if (isEnvironmentLockedByOtherUser(target)) {
            return "This environment is locked";
        }
        return super.getTooltip();
    }

    @Override
    public boolean isVisible() {
        WireStubState state = target.getState();
        // Example: RUNNING or STOPPING gives false and hides the command, while DEPLOYING or ERROR
        // shows it.
        return WireStubState.DEPLOYING == state || WireStubState.ERROR == state;
    }

    @Override
    public ImageResource getIcon() {
        WireStubState state = target.getState();

        switch (state) {
            case ERROR:
                return Client.getResources().clear();
            default:
                return Client.getResources().stop();
        }
    }

    @Override
    public ImageResource getDisabledIcon() {
        WireStubState state = target.getState();

        switch (state) {
            case ERROR:
                return Client.getResources().clearDisabled();
            default:
                return Client.getResources().stopDisabled();
        }
    }
}
