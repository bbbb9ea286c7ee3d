/*
 * Defines a menu command that stops the running scenarios passed to it, with caption, icon and
 * enablement all derived from how many there are. An empty list gives a disabled command with the
 * singular caption, one scenario gives 'Stop scenario' with the single stop icon, and two or more
 * give 'Stop scenarios' with the stop-all icons.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

import java.util.List;

public class StopScenariosCommand extends AbstractDashboardRowCommand {

    public interface StopScenariosCallback {

        void stopScenarios( List<ScenarioReference> runningScenarios );
    }

    private final List<ScenarioReference> runningScenarios;
    private final StopScenariosCallback callback;
    private final EnvironmentDetails environment;

    public StopScenariosCommand( List<ScenarioReference> runningScenarios, EnvironmentDetails environment,
            StopScenariosCallback callback, Hideable menu ) {
        // No caption is passed to the superclass; getCaption builds it from the list size instead.
        super( menu );
        this.runningScenarios = runningScenarios;
        this.callback = callback;
        this.environment = environment;
    }

    @Override
    public void execute() {
        // The menu is hidden before the callback runs, and the whole list is handed over
        // unchanged.
        hideMenu();
        callback.stopScenarios( runningScenarios );
    }

    @Override
    public SafeHtml getCaption() {
        return SafeHtmlUtils.fromString( getCaptionString() );
    }

    @Override
    public String getTooltip() {
        // The lock message takes precedence over the empty-list message, matching the order of
        // checks in isEnabled.
        if ( isEnvironmentLockedByOtherUser( environment ) )
            return "This environment is locked";
        if ( !isScenarioRunning() )
            return "No scenario is running";
        return getCaptionString();
    }

    @Override
    public boolean isEnabled() {
        if ( isEnvironmentLockedByOtherUser( environment ) )
            return false;
        return isScenarioRunning();
    }

    @Override
    public ImageResource getIcon() {
        return isMultiple() ? Client.getResources().stopAll() : Client.getResources().stop();
    }

    @Override
    public ImageResource getDisabledIcon() {
        return isMultiple() ? Client.getResources().stopAllDisabled() : Client.getResources().stopDisabled();
    }

    private String getCaptionString() {
        if ( isMultiple() )
            return "Stop scenarios";
        return "Stop scenario";
    }

    private boolean isScenarioRunning() {
        return runningScenarios.size() > 0;
    }

    private boolean isMultiple() {
        return runningScenarios.size() > 1;
    }
}
