/*
 * Menu command that passes its `Stubbable` target to the callback to stop all its stubs and then
 * hides the menu; it is always enabled and visible.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.resources.client.ImageResource;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Stubbable;

public class StopAllStubsCommand extends AbstractDashboardRowCommand{
	private final Stubbable target;
	private final StopAllStubsCallback callback;

	public StopAllStubsCommand(Hideable menu,Stubbable target,StopAllStubsCallback callback){
		super("Stop all stubs",menu);
		this.target=target;
		this.callback=callback;
	}

	@Override
	public void execute(){
		callback.stopAllStubs(target);
		hideMenu();
	}

	@Override
	public boolean isEnabled(){
		return true;
	}

	@Override
	public ImageResource getIcon(){
		return Client.getResources().stopAll();
	}

	/**
	 * Implemented by the caller that stops the stubs for the given target.
	 */
	public interface StopAllStubsCallback{
		void stopAllStubs(Stubbable target);
	}
}
