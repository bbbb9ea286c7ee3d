/*
 * Menu command that asks the callback to reset a stub instance's metrics and then hides the menu.
 * It is enabled only for a standard operation stub that is `RUNNING`; database stubs and all other
 * rows leave it disabled.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.google.gwt.resources.client.ImageResource;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperationStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.widget.StubMenuCallback;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

public class ResetMetricsCommand extends AbstractDashboardRowCommand{
	private final StubInstance target;
	private final StubMenuCallback callback;

	public ResetMetricsCommand(Hideable menu,StubInstance target,StubMenuCallback callback){
		super("Reset metrics",menu);
		this.target=target;
		this.callback=callback;
	}

	@Override
	public void execute(){
		callback.resetMetrics(target);
		hideMenu();
	}

	@Override
	public boolean isEnabled(){
		Boolean isEnabled=target.accept(new DashboardRowVisitorAdapter<Boolean>(){
			@Override
			public Boolean visit(StandardOperationStubInstance stub){
				WireStubState state=stub.getState();
				// Any state other than `RUNNING`, including null, disables the command.
				if(WireStubState.RUNNING==state){
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			}
			
			@Override
			public Boolean visit(DatabaseStubInstance stub){
				return Boolean.FALSE;
			}
		});
		// The adapter returns null for row types not overridden above, and that is treated as
		// disabled.
		return isEnabled!=null ? isEnabled : false;
	}

	@Override
	public ImageResource getIcon(){
		return Client.getResources().reset();
	}

	@Override
	public ImageResource getDisabledIcon(){
		return Client.getResources().resetDisabled();
	}
}
