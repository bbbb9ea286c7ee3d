/*
 * Builds one row that shows a stub's name and, depending on the stub's stop command and state,
 * either a clickable stop icon, a "Stopping..." label or neither. The first constructor makes that
 * choice from a StopStubCommand. The second shows only a plain message and has no agent model, so
 * showDashboardLink does nothing for it. The link to the agent's domain and environment appears
 * only after a caller invokes showDashboardLink.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.commands.StopStubCommand;
import com.zaldarex.server.vie.client.place.Vie;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

public class StubWidget extends Composite implements IsWidget {

	    @UiField  InlineLabel stubName;
	    @UiField  FlowPanel stubPanel;
	    @UiField  Image stop;
	    @UiField Label status;
	    @UiField  InlineHyperlink dashboardLink;
	    interface StubWidgetUiBinder extends UiBinder<Widget,StubWidget> {};

	    private static StubWidgetUiBinder uiBinder = GWT
	            .create(StubWidgetUiBinder.class);
		private final AgentInstanceModel agentModel;
	    public StubWidget(StubInstance stub, StopStubCommand.StopStubCallback callback, AgentInstanceModel aModel) {
	        agentModel = aModel;
	        // This must run before any field use, because createAndBindUi fills the @UiField
	        // fields.
	        initWidget(uiBinder.createAndBindUi(this));
	        String text = stub.getName();
	        // Names longer than 35 characters are cut to 32 and "... " is appended, so a
	        // 40-character name shows as 36 characters, while a name of exactly 35 shows whole.
	        if (text.length() > 35 ) {
	        	text = text.substring(0, 32);
	        	text +="... ";
	        }
	        stubName.setText(text);
			// The command's visibility and enabled state decide which display the row gets, and
			// clicking the icon executes that same instance.
			final StopStubCommand sscommand = new StopStubCommand(null, stub, callback);
	        if (sscommand.isVisible() && sscommand.isEnabled()) {
	        	stop.addClickHandler(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						sscommand.execute();
					}
	        	});
	        	if (sscommand.getTooltip() != null) {
	        		stop.setTitle(sscommand.getTooltip());
	        	}
	        	status.setVisible(false);
	        } else {
	        	// When the command can't be used, a stub in STOPPING state gets a "Stopping..."
	        	// label instead of the icon, and any other state hides both.
	        	if (stub.getState() == WireStubState.STOPPING) {
	        		stop.setVisible(false);
	        		status.setText("Stopping...");
	        		status.setVisible(true);
	        	} else {
	        		stop.setVisible(false);
	        		status.setVisible(false);	        		
	        	}
	        }
	    }		

	    public StubWidget(String message) {	
	    	agentModel = null;
	        initWidget(uiBinder.createAndBindUi(this));
	        stop.setVisible(false);
	        stubName.setText(message);
	    }

		/**
		 * The link is filled and shown only when the model, its domain and its environment are all
		 * non-null, otherwise the link is left untouched.
		 */
		public void showDashboardLink() {
			if ((agentModel != null) && (agentModel.getDomain() != null)
					&& (agentModel.getEnvironment() != null)) {
				// The history token is "Vie:" followed by the token of a Vie place built from the
				// domain and environment names.
				String token = "Vie:"
						+ new Vie(agentModel.getDomain().getName(), agentModel
								.getEnvironment().getName()).getToken();

				dashboardLink.setTargetHistoryToken(token);
				dashboardLink.setText("("+agentModel.getDomain().getName() + ", "
						+ agentModel.getEnvironment().getName()+")");
				dashboardLink.setVisible(true);                  
			}
		}	
	}
