/*
 * Draws an agent box with a name, a system-stats label, deployed-project details and one
 * StubWidget row per running stub. It also has a clear-down icon that, once the user confirms,
 * asks the ClearAgentCallback to clear the agent. One set of constructors renders a single engine
 * instance with its project, status text and lock icon. Another groups a list of engines of one
 * agent into a single box listing the stubs of all of them. Environment lock state from
 * Client.getUser decides whether the clear icon is hidden. Rows alternate styles, and stubs or
 * projects whose domain or environment differ from the given ones are marked.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.view.dialog.ConfirmDialog;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopStubCommand;
import com.zaldarex.server.vie.client.view.dialog.EnvironmentLockInfoDialog;

import java.util.List;

public class AgentWidget extends Composite implements IsWidget {

	private static AgentWidgetUiBinder uiBinder = GWT
			.create(AgentWidgetUiBinder.class);

	interface AgentWidgetUiBinder extends UiBinder<Widget, AgentWidget> {
	}
	/**
	 * CSS class names from the template. alternateStub and differentEnvironment are added to
	 * widgets at runtime.
	 */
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
	Image lockInfoIcon;
	
	@UiField
	Image clearDownAgent;
	
	@UiField FlowPanel projectPanel;
	
	@UiField FlowPanel projectPanelHeader;
	
	@UiField Label noProjectDeployedText;
	
	@UiField
	Style style;
	
	@UiField
	Label status;
	
	/**
	 * Set only by the single-engine constructors. In the grouped constructor it stays null, so
	 * clicking the lock icon does nothing there.
	 */
	private AgentInstanceModel agentInstance;

	
	public AgentWidget(AgentInstanceModel agentModel, final StopStubCommand.StopStubCallback stopStubCallback, final ClearAgentCallback clearAgentCallback) {
	    // Passes null domain and environment, so the different-environment marking at the end of
	    // the main constructor is skipped.
	    this(agentModel, null, null, stopStubCallback, clearAgentCallback);
	}
	
	public AgentWidget(final AgentInstanceModel agentModel, String domain, String environment, final StopStubCommand.StopStubCallback stopStubCallback, final ClearAgentCallback clearAgentCallback) {
		agentInstance = agentModel;
	    initWidget(uiBinder.createAndBindUi(this));
	
	    // Empties the stub panel so only the rows added below appear.
	    stubListPanel.clear();
		
	    agentName.setText(agentModel.getRemoteAddress() + " " + agentModel.getInstanceName());

        boolean environmentLockedByOtherUser = Client.getUser().isEnvironmentLockedByOtherUser(agentModel.getEnvironment());
        // When another user holds the environment lock, the clear icon is hidden and the lock icon
        // is shown with no click handler wired. Otherwise clicking the clear icon asks for
        // confirmation first.
        if (environmentLockedByOtherUser) {
            clearDownAgent.setVisible(false);
            lockInfoIcon.setVisible(true);
        }
        else {
            clearDownAgent.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    String message = "Are you sure you want to clear this agent instance: "
                            + agentModel.getRemoteAddress()
                            + " "
                            + agentModel.getInstanceName()
                            + ". This will stop ALL running stubs and clear the deployed project.";
                    ConfirmDialog dialog = new ConfirmDialog(message, new ConfirmDialog.ResponseCallback() {
                        @Override
                        public void ok() {
                            // The icon is hidden and "Closing..." is shown before the callback
                            // runs, so the box reflects the request at once.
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
        }
        // When the current user holds the lock, the lock icon switches to the current-user image.
        if (Client.getUser().isEnvironmentLockedByCurrentUser(agentModel.getEnvironment())) {
            lockInfoIcon.setResource(Client.getResources().lockCurrentUserIcon());
            lockInfoIcon.setVisible(true);
        }


	    agentMetricsPanel.clear();
	    String metricsString = getStatisticsString(agentModel);
	    Label label = new Label(metricsString);
	    agentMetricsPanel.add(label);

		if (agentModel.getProjectId() != null){
			String projectName = agentModel.getProjectName();
			// A missing domain or environment shows as an empty string, for example "proj 1.0 (,
			// )".
			String domainName = agentModel.getDomain()==null ? "" : agentModel.getDomain().name;
			String envName = agentModel.getEnvironment()==null ? "" : agentModel.getEnvironment().name;
			String projectVersion = agentModel.getProjectVersion();
			String deployedProjectString = projectName + " " + projectVersion +" ("+domainName+", "+ envName+")";

			// isClearing lets a box that is rebuilt while a clear is in progress keep showing
			// "Closing..." rather than the clear icon.
			if (clearAgentCallback.isClearing(agentModel)) {
	            clearDownAgent.setVisible(false);
                status.setText("Closing...");
	            status.setVisible(true);
			} else {
			    status.setVisible(false);
                // The clear icon reappears only when no other user holds the lock.
                clearDownAgent.setVisible(!environmentLockedByOtherUser);
			}

		    deployedProject.setText(deployedProjectString);


	        // A deployed project with no running stubs gets a single placeholder row.
	        if (agentModel.getRunningStubs().size() == 0) 
			{
			    addNoStubsRunningWidget();
			}
	        else {
	            // The flag flips after every row, so the 2nd, 4th and later rows get
	            // alternateStub.
	            boolean alternateRow = false;
	            for (StubInstance stub : agentModel.getRunningStubs()) 
	            {
	                StubWidget stubWidget = new StubWidget(stub, stopStubCallback, agentModel, false);
	                if (alternateRow) {
	                    stubWidget.addStyleName(style.alternateStub());
	                }
	                alternateRow = !alternateRow;
	                stubListPanel.add(stubWidget);
	            }
	            stubListPanel.setVisible(true);
	        }
		} 
		else {
	        // With no project deployed, the stub list is hidden entirely and only the notice text
	        // shows.
	        noProjectDeployedText.setVisible(true);
	        projectPanelHeader.setVisible(false);
            stubListPanel.setVisible(false);
        }
		
		
		// Marking happens only when both the given and the engine's domain and environment are
		// non-null, which also keeps the comparison from dereferencing null.
		if(domain != null && agentModel.getDomain() != null && environment != null && agentModel.getEnvironment() != null) {
    		// The helper returns true on a mismatch, so this branch marks a project running
    		// elsewhere.
    		if (domainAndEnvironmentEqual(domain, environment, agentModel)) {
    			projectPanel.addStyleName(style.differentEnvironment());
    			projectPanel.setTitle("This project is running under a different domain or environment");
    		}
		}
	}

	/**
	 * Single widget for all running stubs for a particular engine.
	 */
	public AgentWidget(final List<AgentInstanceModel> engines, final StopStubCommand.StopStubCallback stopStubCallback, final String domain, final String environment,
	        final ClearAgentCallback clearAgentCallback) {
	    initWidget(uiBinder.createAndBindUi(this));
	    
	    // An empty list leaves the bare template, with no name, stats or clear handler.
	    if (engines.size() == 0) {
	        return;
	    }
	    
	    // The name and stats come from the first engine only.
	    AgentInstanceModel agentModel = engines.get(0);
	    String displayName = agentModel.getRemoteAddress();
	    if (agentModel.getAgentVersion() != null) {
	        // For example, address "agentA" with version "2.3" displays as "agentA (2.3)".
	        displayName = displayName+" (" + agentModel.getAgentVersion()+")";
	    }
        agentName.setText(displayName);
        final String agentText = displayName;
        // Clearing the agent clears every engine of it.
        clearDownAgent.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                new ConfirmDialog("Are you sure you want to clear this agent: " + agentText
                        + ". This will stop ALL running stubs and clear the deployed projects.", new ConfirmDialog.ResponseCallback() {
                    @Override
                    public void ok() {
                        // Each engine is cleared in turn. No status text is shown in this mode.
                        clearDownAgent.setVisible(false);
                        for (AgentInstanceModel engine : engines) {
                            clearAgentCallback.clearAgent(engine);
                        }
                    }

                    @Override
                    public void cancel() {
                    }
                }).center();
            }
        });

        agentMetricsPanel.clear();
        Label label = new Label(getStatisticsString(agentModel));
        agentMetricsPanel.add(label);
	    // The project header is hidden because the box can mix several engines' projects.
	    projectPanelHeader.setVisible(false);
	    boolean anyStubs = false;
	    boolean alternateRow = false;
	    for (AgentInstanceModel engine: engines) {
	        boolean domainAndEnvironmentSet = domain != null && engine.getDomain() != null && environment != null && engine.getEnvironment() != null;
	        boolean isDifferentEnvironment = domainAndEnvironmentSet && domainAndEnvironmentEqual(domain, environment, engine);
	        // If any one engine's environment is locked by another user, the clear icon is hidden
	        // for the whole box.
	        if (Client.getUser().isEnvironmentLockedByOtherUser(engine.getEnvironment())) {
	            clearDownAgent.setVisible(false);
	        }

	        if (engine.getRunningStubs().size() != 0) {
	    	    for (StubInstance stub : engine.getRunningStubs()) 
	    	    {
	    	        StubWidget stubWidget = new StubWidget(stub, stopStubCallback, engine, true);
	    	        if (isDifferentEnvironment) {
	    	        	stubWidget.addStyleName(style.differentEnvironment());
	    	        	stubWidget.setTitle("This stub is running under a different domain or environment");
	    	        	// Stubs running elsewhere also get a dashboard link.
	    	        	stubWidget.showDashboardLink();
	    	        }
	    	        if (alternateRow) {
	    	        	stubWidget.addStyleName(style.alternateStub());
	    	        }
	    	        // The flag is shared across engines, so rows keep alternating across the whole
	    	        // combined list.
	    	        alternateRow = !alternateRow;
	    	    	stubListPanel.add(stubWidget);
	    	        anyStubs = true;
	    	    }
	    	    stubListPanel.setVisible(true);
	        } 
	    }
	    // The placeholder is added only when none of the engines had running stubs.
	    if (!anyStubs) 
	    {
	        addNoStubsRunningWidget();
	    }
	}

	
	// True when the engine's domain or environment differs from the given ones.
	private boolean domainAndEnvironmentEqual(final String domain,
			final String environment, AgentInstanceModel engine) {
		// The comparison ignores case, so domain "Dev" against "dev" with matching environments
		// gives false. Callers must ensure all four names are non-null.
		return !domain.equalsIgnoreCase(engine.getDomain().name) || !environment.equalsIgnoreCase(engine.getEnvironment().name);
	}
	
	private String getStatisticsString(AgentInstanceModel agentModel) {
		return AgentSystemStatsHelper.buildStatsString(agentModel);
	}

	private void addNoStubsRunningWidget() {
		StubWidget stubWidget = new StubWidget("No Stubs Running");
		stubListPanel.add(stubWidget);
	}
	
	@UiHandler("lockInfoIcon")
    public void onLockInfoIconClick(ClickEvent e) {
        // Null in the grouped mode, so the dialog is shown only for single-engine boxes.
        if (agentInstance != null) {
            EnvironmentLockInfoDialog.showLockInfoDialog(agentInstance.getDomain(), agentInstance.getEnvironment());
        }
    }

    /**
     * clearAgent starts clearing an engine, and isClearing reports whether a clear is still in
     * progress so rebuilt boxes show "Closing...".
     */
    public interface ClearAgentCallback {
        void clearAgent(AgentInstanceModel agentInstance);

        boolean isClearing(AgentInstanceModel agentInstance);
    }
}
