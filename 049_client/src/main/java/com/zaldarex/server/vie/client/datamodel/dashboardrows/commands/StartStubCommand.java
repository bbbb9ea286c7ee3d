/*
 * Row-level command that starts a stub on a component, operation or database row by handing the
 * row to the callback as a `Stubbable`. It is shown only for those three row types. Standard
 * components and operations are enabled when they have stub definitions, and databases also need
 * the callback to allow a new stub. When the command is disabled, the tooltip says which condition
 * failed.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.zaldarex.server.container.client.commands.AbstractUiCommand;
import com.zaldarex.server.vie.client.VieClient;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorStubbableAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Stubbable;

public class StartStubCommand extends AbstractUiCommand<DashboardRow>{
	private final StartStubCommandCallback callback;

	public StartStubCommand(StartStubCommandCallback callback){
		super("Start stub",VieClient.getResources().startStubs(),VieClient.getResources().startStubsDisabled());
		this.callback=callback;
	}

	@Override
	public void execute(DashboardRow row){
		// Rows that are not stubbable reach adapter overloads that return null, so `execute` does
		// nothing for them.
		row.accept(new DashboardRowVisitorStubbableAdapter<Void>(){

			@Override
			public Void visit(Stubbable stubbable){
				callback.startStubClicked(stubbable);
				return null;
			}
		});
	}

	@Override
	public boolean isVisible(DashboardRow row){
		Boolean isStubbable=row.accept(new DashboardRowVisitorStubbableAdapter<Boolean>(){
			@Override
			public Boolean visit(Stubbable stubbable){
				return Boolean.TRUE;
			}
		});
		// Comparing with `Boolean.TRUE` by identity works because the visitor returns either that
		// constant or null; null means the row is not stubbable.
		return isStubbable==Boolean.TRUE;
	}

	@Override
	public boolean isEnabled(DashboardRow row){
		Boolean isEnabled=row.accept(new DashboardRowVisitorAdapter<Boolean>(){

			@Override
			public Boolean visit(StandardComponent component){
				return component.hasStubDefinitions();
			}

			@Override
			public Boolean visit(StandardOperation operation){
				return operation.hasStubDefinitions();
			}

			@Override
			public Boolean visit(DatabaseComponent component){
				boolean hasStubDefinitions=component.hasStubDefinitions();
				boolean canRunStub=callback.canRunDatabaseStub(component);
				return hasStubDefinitions && canRunStub;
			}
		});
		// Autoboxed booleans from the visits come from `Boolean.valueOf`, so true is the
		// `Boolean.TRUE` instance; null for other rows means disabled.
		return isEnabled==Boolean.TRUE;
	}

	@Override
	public String getTooltip(DashboardRow row){
		if(isEnabled(row)){
			return super.getTooltip(row);
		}
		return row.accept(new DashboardRowVisitorAdapter<String>(){
			@Override
			public String visit(StandardComponent component){
				return "There are no stubs published for this component";
			}

			@Override
			public String visit(StandardOperation operation){
				return "There are no stubs published for this operation";
			}

			@Override
			public String visit(DatabaseComponent component){
				// Checked before the definitions, so a database that has no stubs and cannot run a
				// new one reports the running stub.
				if(!callback.canRunDatabaseStub(component)){
					return "A stub is already running for this database";
				}
				return "There are no stubs published for this database";
			}
		});
	}

	public interface StartStubCommandCallback{
		void startStubClicked(Stubbable stubbable);

		boolean canRunDatabaseStub(DatabaseComponent component);
	}
}
