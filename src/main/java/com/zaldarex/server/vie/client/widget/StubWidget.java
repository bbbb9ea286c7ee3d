/*
 * Renders one stub as a short line: a possibly truncated name, a stop icon wired to a
 * StopStubCommand or a "Stopping..." status, and an optional lock icon. A second constructor shows
 * only a message and has no agent, so the dashboard link and the lock-icon click then do nothing.
 * showDashboardLink and the lock-icon click both read the agent model passed to the first
 * constructor.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopStubCommand;
import com.zaldarex.server.vie.client.place.Vie;
import com.zaldarex.server.vie.client.view.dialog.EnvironmentLockInfoDialog;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

public class StubWidget extends Composite implements IsWidget {

    interface StubWidgetUiBinder extends UiBinder<Widget, StubWidget> {
    }

    private static StubWidgetUiBinder uiBinder = GWT.create(StubWidgetUiBinder.class);

    @UiField
    InlineLabel stubName;

    @UiField
    FlowPanel stubPanel;

    @UiField
    Image lockInfoIcon;

    @UiField
    Image stop;

    @UiField
    Label status;

    @UiField
    InlineHyperlink dashboardLink;

    /**
     * Null for message-only widgets; showDashboardLink and onLockInfoIconClick both check it
     * before use.
     */
    private final AgentInstanceModel agentModel;

    public StubWidget(StubInstance stub, StopStubCommand.StopStubCallback callback, AgentInstanceModel agentModel,
            boolean showLockIconWhenLocked) {
        this.agentModel = agentModel;
        initWidget(uiBinder.createAndBindUi(this));
        String text = stub.getName();
        // Names over 35 characters are cut to 32 and given "... ". For example, a 40-character
        // name is shown as 36 characters.
        if (text.length() > 35) {
            text = text.substring(0, 32);
            text += "... ";
        }
        stubName.setText(text);

        final StopStubCommand stopStubCommand = new StopStubCommand(null, stub, callback);

        // The stop icon gets a click handler only when the command reports itself both visible and
        // enabled. Otherwise a stub in STOPPING state shows the status text, and any other state
        // shows neither the icon nor the status.
        if (stopStubCommand.isVisible() && stopStubCommand.isEnabled()) {
            stop.addClickHandler(new ClickHandler() {

                @Override
                public void onClick(ClickEvent event) {
                    stopStubCommand.execute();
                }
            });
            if (stopStubCommand.getTooltip() != null) {
                stop.setTitle(stopStubCommand.getTooltip());
            }
            status.setVisible(false);
        } else if (stub.getState() == WireStubState.STOPPING) {
            stop.setVisible(false);
            status.setText("Stopping...");
            status.setVisible(true);
        } else {
            stop.setVisible(false);
            status.setVisible(false);
        }

        if (showLockIconWhenLocked) {
            // A lock by another user shows the icon with the template's image. A lock by the
            // current user swaps in the current-user icon and tooltip. With no lock, the icon is
            // left as the template sets it.
            if (Client.getUser().isEnvironmentLockedByOtherUser(stub.getEnvironment())) {
                lockInfoIcon.setVisible(true);
            } else if (Client.getUser().isEnvironmentLockedByCurrentUser(stub.getEnvironment())) {
                lockInfoIcon.setResource(Client.getResources().lockCurrentUserIcon());
                lockInfoIcon.setTitle("You have locked the environment in which this stub is running");
                lockInfoIcon.setVisible(true);
            }
        }
    }

    /**
     * Leaves status and lockInfoIcon as the template sets them and hides the stop icon, since
     * there is no stub to stop.
     */
    public StubWidget(String message) {
        this.agentModel = null;
        initWidget(uiBinder.createAndBindUi(this));
        stop.setVisible(false);
        stubName.setText(message);
    }

    public void showDashboardLink() {
        // Returns without touching the link when the agent, its domain or its environment is
        // missing.
        if (agentModel == null || agentModel.getDomain() == null || agentModel.getEnvironment() == null) {
            return;
        }
        // The history token is "Vie:" followed by the token of a place built from the domain and
        // environment names. The label shows both names in parentheses.
        String token = "Vie:" + new Vie(agentModel.getDomain().name, agentModel.getEnvironment().name).getToken();
        dashboardLink.setTargetHistoryToken(token);
        dashboardLink.setText("(" + agentModel.getDomain().name + ", " + agentModel.getEnvironment().name + ")");
        dashboardLink.setVisible(true);
    }

    /**
     * UiBinder binds this to clicks on the lock icon; it does nothing for message-only widgets.
     */
    @UiHandler("lockInfoIcon")
    public void onLockInfoIconClick(ClickEvent e) {
        if (agentModel != null) {
            EnvironmentLockInfoDialog.showLockInfoDialog(agentModel.getDomain(), agentModel.getEnvironment());
        }
    }
}
