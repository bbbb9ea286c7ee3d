/*
 * Visitor base that sends both stub instance row types to one abstract `visit(StubInstance)` and
 * returns null for all other rows.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows;

public abstract class DashboardRowVisitorStubInstanceAdapter<R> implements DashboardRowVisitor<R>{

	public abstract R visit(StubInstance stub);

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
		// Assigning to a `StubInstance` variable makes the call resolve to the abstract overload
		// instead of calling this method again without end.
		StubInstance stubInstance = stub;
		return visit(stubInstance);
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
		StubInstance stubInstance = stub;
		return visit(stubInstance);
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
