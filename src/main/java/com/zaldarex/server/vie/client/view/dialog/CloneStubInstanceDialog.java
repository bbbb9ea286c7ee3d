/*
 * Shows the agent selection for one stub instance and sends the chosen criteria to the callback
 * when Clone is pressed with a valid selection. The dialog does not close itself on Clone. The
 * caller must report the outcome through onCloneStubResult, which hides the dialog on success or
 * opens a problems dialog on top of it.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.container.client.view.dialog.AlertDialog;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.widget.SelectAgentsWidget;
import com.zaldarex.server.vie.shared.datamodel.AgentGroupCriteria;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionSummary;

import java.util.List;

/**
 * Asks on which agents a copy of a running stub instance should be started. Stays open until the
 * clone succeeded or the user cancels.
 */
public class CloneStubInstanceDialog extends AbstractDialog {

	public interface CloneStubInstanceDialogCallback {
		void cloneStubInstance(StubInstance stubInstance, AgentGroupCriteria agentCriteria);
	}

	private final SelectAgentsWidget selectAgentsWidget = new SelectAgentsWidget();

	public CloneStubInstanceDialog(final CloneStubInstanceDialogCallback callback, final StubInstance stubInstance,
			List<AgentInstanceModel> agents) {
		super("Clone stub instance");
		FlowPanel panel = new FlowPanel();
		panel.add(new Label("Select the agents to start a copy of " + stubInstance.getName() + " on:"));
		panel.add(selectAgentsWidget);
		setWidget(panel);
		selectAgentsWidget.setAgents(agents);
		addButton(new Button("Clone", new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// An invalid selection only shows an alert; the callback is not called and the
				// dialog stays open for another try.
				if (selectAgentsWidget.isValidSelection()) {
					callback.cloneStubInstance(stubInstance, selectAgentsWidget.getAgentCriteria());
				} else {
					new AlertDialog("Invalid configuration", "Select one or more agents.");
				}
			}
		}));
		showCancelButton();
	}

	public void onCloneStubResult(AgentSelectionSummary agentSelectionSummary, AgentSelectionProblemsDialogCallback callback) {
		if (agentSelectionSummary.isSuccess()) {
			hide();
		} else {
			// This dialog stays open underneath. The given callback lets the user repeat the
			// request despite the problems, and a later successful result hides this dialog.
			AgentSelectionProblemsDialog.forStub(agentSelectionSummary, callback).center();
		}
	}
}
