/*
 * Visitor base that sends standard components, standard operations and database components to one
 * abstract `visit(Stubbable)`, and returns null for the other five row types.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows;

public abstract class DashboardRowVisitorStubbableAdapter<R> implements DashboardRowVisitor<R>{

	public abstract R visit(Stubbable stubbable);

	@Override
	public R visit(StandardComponent component){
		// The `Stubbable`-typed local selects the abstract overload; calling `visit(component)`
		// directly would recurse into this method.
		Stubbable stubbable = component;
		return visit(stubbable);
	}

	@Override
	public R visit(StandardOperation operation){
		Stubbable stubbable = operation;
		return visit(stubbable);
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
		Stubbable stubbable = component;
		return visit(stubbable);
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
