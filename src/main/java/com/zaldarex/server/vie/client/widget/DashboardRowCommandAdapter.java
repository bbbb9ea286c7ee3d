/*
 * Turns a UiCommand that expects a parameter into a dashboard row menu command by fixing that
 * parameter when the adapter is built. Caption, icons, tooltip, enabled state and visible state
 * are all taken from the wrapped command. The stored parameter is passed wherever the command
 * accepts one.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.Hideable;
import com.zaldarex.server.container.client.commands.UiCommand;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.AbstractDashboardRowCommand;

public class DashboardRowCommandAdapter<ParameterType> extends AbstractDashboardRowCommand {

    private final UiCommand<ParameterType> command;
    private final ParameterType parameter;

    public DashboardRowCommandAdapter(final UiCommand<ParameterType> command, final ParameterType parameter, Hideable menu) {
        // The caption is read once for the base constructor, while getCaption below asks the
        // wrapped command again on each call.
        super(command.getCaption(), menu);
        this.command = command;
        this.parameter = parameter;
    }

    @Override
    public void execute() {
        // The menu is hidden first, so it closes even if the command then throws.
        hideMenu();
        command.execute(parameter);
    }

    @Override
    public SafeHtml getCaption() {
        return command.getCaption();
    }

    @Override
    public ImageResource getIcon() {
        return command.getIcon();
    }

    @Override
    public ImageResource getDisabledIcon() {
        return command.getDisabledIcon();
    }

    @Override
    public String getTooltip() {
        return command.getTooltip(parameter);
    }

    @Override
    public boolean isEnabled() {
        return command.isEnabled(parameter);
    }

    @Override
    public boolean isVisible() {
        return command.isVisible(parameter);
    }
}
