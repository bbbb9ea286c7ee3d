/*
 * A dashboard-row menu command that stops one stub, but only after the user confirms. execute
 * opens a centred confirmation dialog that names the stub and its agent's address and instance
 * name. On OK the dialog hands the stub to the callback, and on either answer it hides the owning
 * menu. Whether the command is visible or enabled is read from the stub's state at the moment each
 * is asked.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

public class StopStubCommand extends AbstractDashboardRowCommand {

    public interface StopStubCommandTemplates extends SafeHtmlTemplates {

        @Template("Stop stub")
        SafeHtml runningStubCaption();

    }

    public interface StopStubCallback {
        void stopStub(StubInstance stub);
    }

    private final StubInstance target;
    private final StopStubCallback callback;
    /**
     * GWT.create binds this template interface, and its single method yields the fixed menu
     * caption.
     */
    private final StopStubCommandTemplates templates = GWT.create(StopStubCommandTemplates.class);

    public StopStubCommand(Hideable menu, final StubInstance target, StopStubCallback callback) {
        super(menu);
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void execute() {
        AgentInstanceModel agentInstance = target.getAgentInstance();
        new ConfirmDialog("Are you sure you want to stop stub " + target.getName()
                + " on agent " + agentInstance.getRemoteAddress() + " " + agentInstance.getInstanceName() + "?", new ConfirmDialog.ResponseCallback() {

                    public void ok() {
                        // Nothing is requested unless the user confirms, and the callback always
                        // receives the stub this command was built for.
                        callback.stopStub(target);
                        hideMenu();
                    }

                    public void cancel() {
                        hideMenu();
                    }
                }).center();
    }

    @Override
    public SafeHtml getCaption() {
        return templates.runningStubCaption();
    }

    @Override
    public boolean isEnabled() {
        WireStubState state = target.getState();
        // Only STOPPING disables the entry, so a second stop cannot be chosen from this menu while
        // one is under way. Every other state, null included, leaves it enabled.
        if (WireStubState.STOPPING == state) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isVisible() {
        WireStubState state = target.getState();
        // The command is hidden while the stub is deploying or in error. A null state matches
        // neither, so the command stays visible.
        return WireStubState.DEPLOYING != state && WireStubState.ERROR != state;
    }

    @Override
    public ImageResource getIcon() {
        return Client.getResources().stop();
    }

    @Override
    public String getTooltip() {
        return "Stop stub";
    }

}
