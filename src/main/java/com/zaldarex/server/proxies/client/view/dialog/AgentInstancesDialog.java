/*
 * Shows, in a dialog, the agents tied to a proxy with their deployed projects and stubs. It hands
 * that list to an agents panel together with callbacks for stopping a stub and clearing an agent.
 * The constructor binds the template, adds a Close button that also clears the view's selected
 * proxy, and then fills the panel. setInstances can be called again to refresh the panel.
 */
package com.zaldarex.server.proxies.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.proxies.client.view.IProxiesView;
import com.zaldarex.server.proxies.client.view.IProxiesView.Proxy;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopStubCommand;
import com.zaldarex.server.vie.client.widget.AgentWidget;
import com.zaldarex.server.vie.client.widget.AgentsPanel;

import java.util.List;

public class AgentInstancesDialog extends AbstractDialog {

  interface Binder extends UiBinder<Widget, AgentInstancesDialog> {
  }

  private static final Binder binder = GWT.create(Binder.class);

  @UiField DeckPanel deck;
  @UiField AgentsPanel agentInstancesPanel;

  Button closeButton;

  private final Proxy proxy;
  /**
   * Kept so that every refresh through setInstances passes the same callbacks to the panel.
   */
  private final StopStubCommand.StopStubCallback stopStubCallback;
  private final AgentWidget.ClearAgentCallback clearAgentCallback;

  public AgentInstancesDialog(final IProxiesView view, Proxy proxy, List<AgentInstanceModel> agentInstances,
                              StopStubCommand.StopStubCallback stopStubCallback,
                              AgentWidget.ClearAgentCallback clearAgentCallback) {

    this.proxy = proxy;

    setWidget(binder.createAndBindUi(this));

    setText("Agent deployed projects and stubs");

    setHeight("400px");

    setWidthToMax();

    closeButton = new Button("Close");
    closeButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        // Each close through this button clears the view's selected proxy as well as hiding the
        // dialog.
        view.clearSelectedProxy();
        hide();
      }
    });

    addButton(closeButton);


    // These must be assigned before setInstances on the following line, because it reads both of
    // them.
    this.stopStubCallback = stopStubCallback;
    this.clearAgentCallback = clearAgentCallback;
    setInstances(agentInstances);
  }

  public void setInstances(List<AgentInstanceModel> agentInstances) {
    agentInstancesPanel.setAgents(agentInstances, stopStubCallback, clearAgentCallback);
    // The first deck card is shown on every call, whatever the list holds.
    deck.showWidget(0);
  }

  /**
   * Hands null to the panel through setInstances; what an empty value does there depends on
   * setAgents.
   */
  public void clearRules() {
    setInstances(null);
  }

  public Proxy getProxy() {
    return proxy;
  }
}
