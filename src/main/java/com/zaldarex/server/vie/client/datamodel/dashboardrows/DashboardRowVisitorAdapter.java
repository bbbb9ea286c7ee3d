/*
 * Visitor base whose every overload returns null, so subclasses override only the row types they
 * handle. Menu commands treat that null as not applicable or false.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows;

public class DashboardRowVisitorAdapter<R> implements DashboardRowVisitor<R>{

	@Override
	public R visit(StandardComponent component){
		return null;
	}

	@Override
	public R visit(StandardOperation operation){
		return null;
	}

	@Override
	public R visit(StandardOperationStubInstance stub){
		return null;
	}

	@Override
	public R visit(DatabasesVirtualComponent component){
		return null;
	}

	@Override
	public R visit(DatabaseComponent component){
		return null;
	}

	@Override
	public R visit(DatabaseStubInstance stub){
		return null;
	}
	@Override
	public R visit(Scenario scenario){
		return null;
	}
	@Override
	public R visit(ScenariosVirtualComponent component){
		return null;
	}
}
