/*
 * Double-dispatch target with one `visit` overload per row type. Each row's `accept` calls the
 * overload matching its own class and returns the result.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows;

public interface DashboardRowVisitor<R>{
	R visit(StandardComponent component);
	R	visit(StandardOperation	operation);
	R visit(StandardOperationStubInstance stub);
	R visit(DatabasesVirtualComponent databasesComponent);
	R visit(DatabaseComponent component);
	R visit(DatabaseStubInstance stub);
	R visit(Scenario scenario);
	R visit(ScenariosVirtualComponent scenariosComponent);
}
