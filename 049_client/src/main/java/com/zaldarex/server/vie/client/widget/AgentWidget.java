/*
 * Renders one agent as a box holding its name, a system statistics line and a list of stub rows.
 * One constructor shows a single agent instance with its deployed project and a clear button that
 * clears the agent after a confirmation. Another merges several instances of the same agent into
 * one box listing all their running stubs. Both flag work running under a domain or environment
 * other than the one being viewed, and both fall back to a single "No Stubs Running" row.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopStubCommand;

import java.util.List;

public class AgentWidget extends Composite implements IsWidget {

	interface Style extends CssResource {
		String agentBox();

		String agentTitlePanel();

		String agentTitlePanelClipper();

		String agentSubPanel();

		String projectPanel();

		String differentEnvironment();

		String stubList();

		String alternateStub();

	}

	interface AgentWidgetUiBinder extends UiBinder<Widget, AgentWidget> {
	}

	private static AgentWidgetUiBinder uiBinder = GWT.create(AgentWidgetUiBinder.class);

	@UiField
	Label agentName;

	@UiField
	Label deployedProject;

	@UiField
	FlowPanel agentMetricsPanel;

	@UiField
	FlowPanel stubListPanel;

	@UiField
	FlowPanel agentTitlePanel;

	@UiField
	FlowPanel agentBox;

	@UiField
	Image clearDownAgent;

	@UiField
	FlowPanel projectPanel;

	@UiField
	FlowPanel projectPanelHeader;

	@UiField
	Label noProjectDeployedText;

	@UiField
	Style style;
	
	@UiField
	Label status;

	/**
	 * The owner supplies this callback: clearAgent is called once the user confirms, and
	 * isClearing lets a newly built widget show "Closing..." instead of the clear button for an
	 * agent the callback reports as clearing.
	 */
	public interface ClearAgentCallback {
		void clearAgent(AgentInstanceModel agentInstance);
		boolean isClearing(AgentInstanceModel agentInstance);
	}

	public AgentWidget(final AgentInstanceModel agentModel,
		StopStubCommand.StopStubCallback stopStubCallback, final ClearAgentCallback clearAgentCallback
	) {
		// Passes a null domain and environment, so the different-environment check at the end of
		// the main constructor is skipped.
		this(agentModel, null, null, stopStubCallback, clearAgentCallback);
	}

	public AgentWidget(
		final AgentInstanceModel agentModel, String domain,	String environment,
		StopStubCommand.StopStubCallback stopStubCallback, final ClearAgentCallback clearAgentCallback
	) {
		initWidget(uiBinder.createAndBindUi(this));

		stubListPanel.clear();

		agentName.setText(agentModel.getRemoteAddress() + " " + agentModel.getInstanceName());

		clearDownAgent.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {

				String message = "Are you sure you want to clear this agent instance: "
						+ agentModel.getRemoteAddress() + " " + agentModel.getInstanceName() + ". "
						+ "This will stop ALL running stubs and clear the deployed project.";
				
				ConfirmDialog dialog = new ConfirmDialog(message, new ConfirmDialog.ResponseCallback() {
					
					@Override
					public void ok() {
						// Hides the button and shows the status before calling clearAgent, so this
						// widget offers no way to confirm a second clear.
						clearDownAgent.setVisible(false);
						status.setText("Closing...");
						status.setVisible(true);
						clearAgentCallback.clearAgent(agentModel);
					}
					
					@Override
					public void cancel() {
					}
				
				});
				dialog.center();
			}
		});

		agentMetricsPanel.clear();
		String metricsString = getStatisticsString(agentModel);
		Label label = new Label(metricsString);
		agentMetricsPanel.add(label);

		// An agent without a project hides the project header and the stub list and shows only the
		// no-project text; the status label and clear button then keep the visibility bound from
		// the template.
		if (agentModel.getProjectId() == null) {
			noProjectDeployedText.setVisible(true);
			projectPanelHeader.setVisible(false);
			stubListPanel.setVisible(false);
		} else {
			String projectName = agentModel.getProjectName();
			
			// A missing domain or environment becomes an empty string, so the line reads for
			// example "Shop 1.2 (, test)".
			String domainName = "";
			if (agentModel.getDomain() != null) {
				domainName = agentModel.getDomain().getName();
			}
			String envName = "";
			if (agentModel.getEnvironment() != null) {
				envName = agentModel.getEnvironment().getName();
			}

			String projectVersion = agentModel.getProjectVersion();

			String deployedProjectString = projectName + " " + projectVersion + " (" + domainName + ", " + envName
					+ ")";

			// Shows the same "Closing..." state that the confirmation sets whenever the callback
			// reports this agent as clearing.
			if (clearAgentCallback.isClearing(agentModel)) {
				clearDownAgent.setVisible(false);
				status.setText("Closing...");
				status.setVisible(true);
			}
			else {
				status.setVisible(false);
				clearDownAgent.setVisible(true);
			}
			deployedProject.setText(deployedProjectString);
			
			if (agentModel.getRunningStubs().size() == 0) {
				addNoStubsRunningWidget();
				
			}
			else {
				// Every second stub row gets the alternateStub style, starting with the second
				// row.
				boolean alternateRow = false;
				for (StubInstance stub : agentModel.getRunningStubs()) {
					StubWidget stubWidget = new StubWidget(stub, stopStubCallback, agentModel);
					if (alternateRow) {
						stubWidget.addStyleName(style.alternateStub());
					}
					alternateRow = !alternateRow;
					stubListPanel.add(stubWidget);
				}
				stubListPanel.setVisible(true);
			}

		}
		// The comparison runs only when a domain and an environment are passed and the agent has
		// both. The panel is flagged if either name differs, ignoring case: viewing "Dev"/"UAT"
		// flags an agent on "dev"/"SIT" because of the environment.
		if (domain != null) {
			if (agentModel.getDomain() != null) {
				if (environment != null) {
					if (agentModel.getEnvironment() != null) {
						if (domainAndEnvironmentEqual(domain, environment, agentModel)) {
							projectPanel.addStyleName(style.differentEnvironment());
							projectPanel.setTitle("This project is running under a different domain or environment");
						}
					}
				}
			}
		}
	}

	/**
	 * Builds one box for several instances of one agent. The header uses the first entry's
	 * address, agent version and statistics, and an empty list leaves only the bound template.
	 */
	public AgentWidget(List<AgentInstanceModel> engines, StopStubCommand.StopStubCallback stopStubCallback, String domain,
			String environment) {
		initWidget(uiBinder.createAndBindUi(this));

		if (engines.size() == 0) {
			return;
		}
		AgentInstanceModel agentModel = engines.get(0);

		String displayName = agentModel.getRemoteAddress();
		if (agentModel.getAgentVersion() != null) {
			displayName = displayName + " (" + agentModel.getAgentVersion() + ")";
		}

		agentName.setText(displayName);

		agentMetricsPanel.clear();
		String metricsString = getStatisticsString(agentModel);
		Label label = new Label(metricsString);
		agentMetricsPanel.add(label);

		projectPanelHeader.setVisible(false);

		boolean stubAdded = false;
		boolean alternateRow = false;
		for (AgentInstanceModel engine : engines) {
			// Computed per engine, so stubs from different engines in the same box can be flagged
			// differently.
			boolean domainAndEnvironmentSet = domain != null 
					&& engine.getDomain() != null
					&& environment != null 
					&& engine.getEnvironment() != null;
			
			boolean isDifferentEnvironment = domainAndEnvironmentSet
					&& domainAndEnvironmentEqual(domain, environment, engine);
			
			if (engine.getRunningStubs().size() != 0) {
				// We have stubs, let's add them!
				for (StubInstance stub : engine.getRunningStubs()) {
					StubWidget stubWidget = new StubWidget(stub, stopStubCallback, engine);
					if (isDifferentEnvironment) {
						stubWidget.addStyleName(style.differentEnvironment());
						stubWidget.setTitle("This stub is running under a different domain or environment");
						stubWidget.showDashboardLink();
					}
					if (alternateRow) {
						stubWidget.addStyleName(style.alternateStub());
					}
					// The alternation carries across engines, so row shading stays continuous from
					// one engine to the next.
					alternateRow = !alternateRow;
					stubListPanel.add(stubWidget);
					stubAdded = true;
				}
				stubListPanel.setVisible(true);
			}

		}
		// Shown only when no engine contributed a stub.
		if (!stubAdded) {
			addNoStubsRunningWidget();
		}
	}

	/**
	 * Returns true when the names differ, that is, when the domain or the environment is unequal
	 * ignoring case. For example, ("Dev", "UAT") against "dev"/"uat" gives false. Callers must
	 * first ensure that the engine's domain and environment are non-null.
	 */
	private boolean domainAndEnvironmentEqual(String domain, String environment, AgentInstanceModel engine) {
		return !domain.equalsIgnoreCase(engine.getDomain().getName()) 
				|| !environment.equalsIgnoreCase(engine.getEnvironment().getName());
	}

	private String getStatisticsString(AgentInstanceModel agentModel) {
		return AgentSystemStatsHelper.buildStatsString(agentModel);
	}

	private void addNoStubsRunningWidget() {
		StubWidget stubWidget = new StubWidget("No Stubs Running");
		stubListPanel.add(stubWidget);
	}

}
