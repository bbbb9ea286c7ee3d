/*
 * Builds a dialog from an agent selection summary: a fixed message followed by one label for each
 * reported problem. The two factories differ only in caption and message. Closing with the "Start
 * anyway" button calls the callback's overrideErrors, while cancelling closes the dialog without
 * calling it.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionProblem;
import com.zaldarex.server.vie.shared.datamodel.AgentSelectionSummary;

/**
 * Lists why the agents asked for could not take the stubs, and lets the user start them anyway.
 */
public class AgentSelectionProblemsDialog extends AbstractDialog {

	public static AgentSelectionProblemsDialog forStub(AgentSelectionSummary summary, AgentSelectionProblemsDialogCallback callback) {
		return new AgentSelectionProblemsDialog("Problems starting stub", "Not every stub instance could be placed on an agent.",
				summary, callback);
	}

	public static AgentSelectionProblemsDialog forScenario(AgentSelectionSummary summary, AgentSelectionProblemsDialogCallback callback) {
		return new AgentSelectionProblemsDialog("Problems starting scenario", "Not every stub of the scenario could be started.",
				summary, callback);
	}

	private AgentSelectionProblemsDialog(String caption, String message, AgentSelectionSummary summary,
			final AgentSelectionProblemsDialogCallback callback) {
		super(caption);
		FlowPanel panel = new FlowPanel();
		panel.add(new Label(message));
		// A null problem list leaves just the message, and an empty list does the same.
		if (summary.problems != null) {
			for (AgentSelectionProblem problem : summary.problems) {
				panel.add(new Label(describe(problem)));
			}
		}
		setWidget(panel);
		showCloseButton("Start anyway");
		showCancelButton();
		addCloseHandler(new CloseHandler<PopupPanel>() {
			@Override
			public void onClose(CloseEvent<PopupPanel> event) {
				// The close handler runs for both buttons, so the cancelled flag is what tells
				// them apart.
				if (!isCancelled()) {
					callback.overrideErrors();
				}
			}
		});
	}

	private static String describe(AgentSelectionProblem problem) {
		// Checked first because switching on a null enum throws a NullPointerException.
		if (problem.type == null) {
			return "Unknown problem";
		}
		switch (problem.type) {
		case AGENT_CRITERIA_NOT_SATISFIED:
			return "No agent matches the agent selection.";
		case REUSED_AGENT_FOR_SAME_STUB:
			return "An agent was chosen more than once for the same stub.";
		case ENGINE_CRITERIA_NOT_SATISFIED:
			return "No agent can provide the requested engine.";
		// Types without a text of their own show the enum constant name, so every type still
		// displays something.
		default:
			return problem.type.name();
		}
	}
}
