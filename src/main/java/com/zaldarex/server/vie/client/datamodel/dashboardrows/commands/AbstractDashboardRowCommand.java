/*
 * Base for context-menu commands on dashboard rows. It adapts the parameterised
 * AbstractUiCommand<Void> methods to plain no-argument ones and hides the owning menu when asked.
 * Each final Void overload forwards to its no-argument partner, so subclasses change behaviour
 * only by overriding execute(), isEnabled(), isVisible() and getTooltip(). Enabled and visible
 * both default to true. The lock checks ask the current client user whether another user holds the
 * environment.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.Command;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.commands.AbstractUiCommand;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;

public abstract class AbstractDashboardRowCommand extends AbstractUiCommand<Void> implements
    Command {

    private final Hideable menu;

    /**
     * This constructor uses an empty caption; ClearStubStatusCommand uses this form and builds its
     * caption in getCaption instead.
     */
    public AbstractDashboardRowCommand(Hideable menu) {
        this("", menu);
    }

    public AbstractDashboardRowCommand(String caption, Hideable menu) {
        super(caption);
        this.menu = menu;
    }

    public AbstractDashboardRowCommand(SafeHtml caption, Hideable menu) {
        super(caption);
        this.menu = menu;
    }

    /**
     * A null menu is allowed, and the hide step is then skipped.
     */
    protected void hideMenu() {
        if (menu != null) {
            menu.hide();
        }
    }

    @Override
    public final void execute(Void parameter) {
        execute();
    }

    public boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isEnabled(Void parameter) {
        return isEnabled();
    }

    public boolean isVisible() {
        return true;
    }

    @Override
    public final boolean isVisible(Void parameter) {
        return isVisible();
    }

    public String getTooltip() {
        return super.getTooltip(null);
    }

    @Override
    public final String getTooltip(Void parameter) {
        return getTooltip();
    }

    protected boolean isEnvironmentLockedByOtherUser(EnvironmentDetails environment) {
        return Client.getUser().isEnvironmentLockedByOtherUser(environment);
    }

    protected boolean isEnvironmentLockedByOtherUser(DashboardRow dashboardRow) {
        return isEnvironmentLockedByOtherUser(dashboardRow.getEnvironment());
    }
}
