/*
 * Menu command shown for a stub that is deploying or in error; it asks the callback to stop the
 * stub and then hides the menu. Its caption and icon follow the stub state: `ERROR` shows "Clear
 * error" with the clear icon, and any other state shows "Cancel deployment" with the stop icon.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.widget.StubMenuCallback;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

public class ClearStubStatusCommand extends AbstractDashboardRowCommand{
	private final StubInstance target;
	private final StubMenuCallback callback;
	/**
	 * `GWT.create` builds the `SafeHtml` template implementation from the interface declared
	 * below.
	 */
	private final ClearStubStatusCommandTemplates templates=GWT.create(ClearStubStatusCommandTemplates.class);

	public ClearStubStatusCommand(Hideable menu,StubInstance target,StubMenuCallback callback){
		// Passes an empty caption, since `getCaption` is overridden to pick one by state.
		super(menu);
		this.target=target;
		this.callback=callback;
	}

	@Override
	public void execute(){
		callback.stopStub(target);
		hideMenu();
	}

	@Override
	public SafeHtml getCaption(){
		WireStubState state=target.getState();
		// The state must be non-null here and in `getIcon`, since a switch on a null enum throws
		// `NullPointerException`.
		switch(state){
			case ERROR:
				return templates.errorStubCaption();
			default:
				return templates.deployingStubCaption();
		}
	}

	@Override
	public boolean isEnabled(){
		WireStubState state=target.getState();
		// Disabled only while `STOPPING`; every other state, including null, leaves it enabled.
		if(WireStubState.STOPPING==state){
			return false;
		}
		return true;
	}

	@Override
	public boolean isVisible(){
		WireStubState state=target.getState();
		return WireStubState.DEPLOYING==state || WireStubState.ERROR==state;
	}

	@Override
	public ImageResource getIcon(){
		WireStubState state=target.getState();
		switch(state){
			case ERROR:
				return Client.getResources().clear();
			default:
				return Client.getResources().stop();
		}
	}

	public interface ClearStubStatusCommandTemplates extends SafeHtmlTemplates{
		@Template("Cancel deployment")
		SafeHtml deployingStubCaption();

		@Template("Clear error")
		SafeHtml errorStubCaption();
	}
}
