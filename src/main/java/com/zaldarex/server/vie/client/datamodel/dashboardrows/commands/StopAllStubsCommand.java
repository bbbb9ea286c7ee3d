/*
 * Defines a 'Stop all stubs' menu command that hands a stubbable, or null, to a callback and then
 * hides its menu. It is enabled unless the environment it holds is locked by another user; that
 * environment comes from the target, from the second constructor, or from setEnvironment.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.resources.client.ImageResource;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Stubbable;

public class StopAllStubsCommand extends AbstractDashboardRowCommand {

    public interface StopAllStubsCallback {

        void stopAllStubs( Stubbable stubbable );
    }

    private final Stubbable target;
    private final StopAllStubsCallback callback;
    /**
     * Not final: setEnvironment replaces it, and isEnabled and getTooltip read it at call time.
     */
    private EnvironmentDetails environment;

    public StopAllStubsCommand( Hideable menu, Stubbable target, StopAllStubsCallback callback ) {
        super( "Stop all stubs", menu );
        this.target = target;
        this.callback = callback;

        environment = target.getEnvironment();
    }

    /**
     * Built without a target or menu, so execute passes null to stopAllStubs.
     */
    public StopAllStubsCommand( EnvironmentDetails environment, StopAllStubsCallback callback ) {
        super( "Stop all stubs", null );
        this.environment = environment;
        this.callback = callback;
        target = null;
    }

    @Override
    public void execute() {
        callback.stopAllStubs( target );
        hideMenu();
    }

    @Override
    public boolean isEnabled() {
        if ( isEnvironmentLockedByOtherUser( environment ) )
            return false;
        return true;
    }

    @Override
    public String getTooltip() {
        if ( isEnvironmentLockedByOtherUser( environment ) )
            return "This environment is locked";
        return super.getTooltip();
    }

    @Override
    public ImageResource getIcon() {
        return Client.getResources().stopAll();
    }

    @Override
    public ImageResource getDisabledIcon() {
        return Client.getResources().stopAllDisabled();
    }

    public void setEnvironment( EnvironmentDetails environment ) {
        this.environment = environment;
    }

}
