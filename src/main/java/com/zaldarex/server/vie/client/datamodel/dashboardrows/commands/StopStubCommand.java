/*
 * Defines a menu command that stops one stub instance after the user confirms. execute first
 * checks that the stub has an agent instance; without one it shows an error and leaves the menu
 * open, otherwise a confirmation dialog naming the stub and agent decides whether the callback
 * runs. Visibility and enablement follow the stub's wire state and its environment lock.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.container.client.view.dialog.ErrorDialog;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

public class StopStubCommand extends AbstractDashboardRowCommand {

    public interface StopStubCallback {

        void stopStub( StubInstance target );
    }

    private final StubInstance target;
    private final StopStubCallback callback;

    /**
     * GWT generates the implementation of this template interface, giving the fixed 'Stop stub'
     * SafeHtml caption.
     */
    private final StopStubCommandTemplates templates = GWT.create( StopStubCommandTemplates.class );

    public StopStubCommand( Hideable menu, StubInstance target, StopStubCallback callback ) {
        super( menu );
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void execute() {

        AgentInstanceModel agentInstance = target.getAgentInstance();
        // When no agent instance is known, the callback is not called and the menu stays open.
        if ( agentInstance == null ) {
            new ErrorDialog( "Cannot stop the stub at this time. Please try again." ).center();
        } else {
            new ConfirmDialog( "Are you sure you want to stop stub " + target.getName() + " on agent "
                    + agentInstance.getRemoteAddress() + " " + agentInstance.getInstanceName() + "?",
                    new ConfirmDialog.ResponseCallback() {

                        @Override
                        public void ok() {
                            // Both dialog answers hide the menu, but only confirmation reaches the
                            // callback, which runs before the menu is hidden.
                            callback.stopStub( target );
                            hideMenu();
                        }

                        @Override
                        public void cancel() {
                            hideMenu();
                        }
                    } ).center();
        }
    }

    @Override
    public SafeHtml getCaption() {
        return templates.runningStubCaption();
    }

    @Override
    public boolean isEnabled() {
        if ( isEnvironmentLockedByOtherUser( target ) )
            return false;
        WireStubState state = target.getState();
        // A stub already stopping cannot be stopped again; any other state leaves the command
        // enabled once the lock check has passed.
        if ( WireStubState.STOPPING == state )
            return false;
        return true;
    }

    @Override
    public boolean isVisible() {
        // Do not show if deploying or error
        WireStubState state = target.getState();
        return ( WireStubState.DEPLOYING != state && WireStubState.ERROR != state );
    }

    @Override
    public ImageResource getIcon() {
        return Client.getResources().stop();
    }

    @Override
    public ImageResource getDisabledIcon() {
        return Client.getResources().stopDisabled();
    }

    @Override
    public String getTooltip() {
        if ( isEnvironmentLockedByOtherUser( target ) )
            return "This environment is locked";
        return "Stop stub";
    }

    public interface StopStubCommandTemplates extends SafeHtmlTemplates {

        @Template( "Stop stub" )
        SafeHtml runningStubCaption();
    }
}
