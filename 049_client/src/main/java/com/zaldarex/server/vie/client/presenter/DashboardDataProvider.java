/*
 * Builds the ordered list of dashboard rows for a GWT list display from a VIE structure and,
 * optionally, a VIE state that lists running stub instances. setVieStructure stores the structure
 * and builds rows with no stubs, while setVieState rebuilds from the stored structure plus the
 * state, so the structure must be set first. Each rebuild walks the root databases, then each
 * component with its databases and operations, and adds stub instance rows right after their
 * owner. While building, it records which wire object each row came from; the toWire lookups read
 * these records, and canRunStub reads the database stub map and its flag.
 */
package com.zaldarex.server.vie.client.presenter;

import com.google.gwt.view.client.ListDataProvider;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabasesVirtualComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperationStubInstance;
import com.zaldarex.server.vie.shared.action.GetVieStateResult;
import com.zaldarex.server.vie.shared.action.GetVieStructureResult;
import com.zaldarex.server.vie.shared.datamodel.WireComponent;
import com.zaldarex.server.vie.shared.datamodel.WireDatabase;
import com.zaldarex.server.vie.shared.datamodel.WireDatabaseStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireOperation;
import com.zaldarex.server.vie.shared.datamodel.WireStubInstance;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A {@link ListDataProvider} of dashboard rows that builds the rows from the
 * VIE structure and state, and keeps a mapping from the rows back to the wire
 * model they were created from.
 */
public class DashboardDataProvider extends ListDataProvider<DashboardRow> {

    /**
     * Kept so setVieState can rebuild against the last structure; with the one-argument
     * constructor it stays null until setVieStructure runs.
     */
    private GetVieStructureResult structureResult;
    /**
     * Holds one stub instance per database row from the latest rebuild; when a database has
     * several, the last one iterated replaces the earlier ones.
     */
    private final Map<DatabaseComponent, DatabaseStubInstance> databaseStubInstancesMap =
	    new HashMap<>();
    /**
     * True once a rebuild with state has processed at least one database; it stays false with no
     * state or with no databases at all, and then canRunStub answers false.
     */
    boolean dbStubInstancesPopulated = false;

    private final AgentInstanceFactory agentInstanceFactory;
    /**
     * Filled during each rebuild and read by the toWire methods; lookups depend on the equals and
     * hashCode of the row classes.
     */
    private final Map<StandardComponent, WireComponent> componentsCache =
	    new HashMap<>();
    private final Map<DatabaseComponent, WireDatabase> databasesCache =
	    new HashMap<>();
    private final Map<StandardOperation, WireOperation> operationsCache =
	    new HashMap<>();

    public DashboardDataProvider(GetVieStructureResult result,
	    AgentInstanceFactory agentInstanceFactory) {
	this.agentInstanceFactory = agentInstanceFactory;
	setVieStructure(result);
    }

    /**
     * Use if structure is going to be injected later
     */
    public DashboardDataProvider(AgentInstanceFactory agentInstanceFactory) {
	this.agentInstanceFactory = agentInstanceFactory;
    }

    public void setVieStructure(final GetVieStructureResult result) {
	structureResult = result;
	// A null state gives rows with no stub instances and no live-system marks.
	setList(constructList(result, null));
    }

    public void setVieState(GetVieStateResult stubsResult) {
	// Relies on setVieStructure having run; with the one-argument constructor and no structure
	// yet, structureResult is null and constructList fails on it.
	setList(constructList(structureResult, stubsResult));
    }

    private List<DashboardRow> constructList(GetVieStructureResult result,
	    GetVieStateResult stubsResult) {

	List<DashboardRow> rows = new LinkedList<>();

	// Reset so that canRunStub reflects only this rebuild's state.
	databaseStubInstancesMap.clear();
	dbStubInstancesPopulated = false; // flag for a database stub
					  // availability logic

	Map<WireComponent, Set<WireStubInstance>> componentStubInstances;
	Map<WireOperation, Set<WireStubInstance>> operationStubInstances;
	Map<WireDatabase, Set<WireDatabaseStubInstance>> databaseStubInstances;
	// A null state turns off all stub handling below, so no stub rows are added and no row is
	// marked as a live system.
	if (stubsResult == null) {
	    componentStubInstances = null;
	    operationStubInstances = null;
	    databaseStubInstances = null;
	} else {
	    componentStubInstances = stubsResult.getComponentStubInstances();
	    operationStubInstances = stubsResult.getOperationStubInstances();
	    databaseStubInstances = stubsResult.getDatabaseStubInstances();
	}

	List<WireDatabase> rootDatabases = result.getWireDatabases();
	// The virtual header row appears only when there are root databases, so an empty list adds
	// neither the header nor any database rows.
	if (rootDatabases.size() > 0) {
	    rows.add(new DatabasesVirtualComponent());
	    constructListFromDatabases(rootDatabases, databaseStubInstances,
		    rows);
	}

	List<WireComponent> components = result.getWireComponents();
	// Example order for one root database and one component with two operations: header, database,
	// its stubs, component, its stubs, the component's databases each with its stubs, then op1
	// with its stubs and op2 with its stubs.
	for (WireComponent wireComponent : components) {
	    StandardComponent standardComponent =
		    new StandardComponent(wireComponent.getName(),
			    wireComponent.hasStubDefinitions());
	    componentsCache.put(standardComponent, wireComponent);
	    rows.add(standardComponent);
	    // The boolean result is ignored here, so components are never marked as a live system.
	    if (componentStubInstances != null) {
		constructListFromStubInstances(wireComponent,
			componentStubInstances, rows);
	    }

	    List<WireDatabase> databases = wireComponent.getDatabases();
	    constructListFromDatabases(databases, databaseStubInstances, rows);

	    List<WireOperation> operations = wireComponent.getOperations();
	    constructListFromOperations(wireComponent, operations,
		    operationStubInstances, rows);
	}
	return rows;
    }

    private void constructListFromDatabases(List<WireDatabase> databases,
	    Map<WireDatabase, Set<WireDatabaseStubInstance>> databaseStubInstances,
	    List<DashboardRow> rows) {
	for (WireDatabase wireDatabase : databases) {
	    DatabaseComponent databaseComponent =
		    new DatabaseComponent(wireDatabase.getName(),
			    wireDatabase.hasStubDefinitions());
	    databasesCache.put(databaseComponent, wireDatabase);
	    rows.add(databaseComponent);

	    if (databaseStubInstances != null) {
		boolean stubsFound =
			constructListFromDatabaseStubs(wireDatabase,
				databaseComponent, databaseStubInstances, rows);
		// Under a state, a database with no stub instances is flagged as running against the live
		// system.
		if (!stubsFound) {
		    databaseComponent.setLiveSystem(true);
		}
	    }
	}
    }

    private void constructListFromOperations(WireComponent component,
	    List<WireOperation> operations,
	    Map<WireOperation, Set<WireStubInstance>> wireStubInstances,
	    List<DashboardRow> rows) {

	for (WireOperation operation : operations) {
	    StandardOperation standardOperation =
		    new StandardOperation(operation.getName(),
			    operation.hasStubDefinitions());
	    operationsCache.put(standardOperation, operation);
	    rows.add(standardOperation);

	    if (wireStubInstances != null) {
		boolean stubsFound =
			constructListFromStubInstances(operation,
				wireStubInstances, rows);
		// Operations follow the same rule: under a state, having no stub instances means live
		// system.
		if (!stubsFound) {
		    standardOperation.setLiveSystem(true);
		}
	    }
	}
    }

    /**
     * Serves both components and operations, because the map is keyed by the same type as the
     * object being looked up.
     */
    private <T> boolean constructListFromStubInstances(T stubbable,
	    Map<T, Set<WireStubInstance>> wireStubInstances,
	    List<DashboardRow> rows) {
	boolean stubsFound = false;
	Set<WireStubInstance> wireStubs = wireStubInstances.get(stubbable);
	if (wireStubs != null) {
	    // The TreeSet orders the new stub rows by their natural ordering and drops any that
	    // compare equal, so rows appear sorted and may be fewer than the wire set.
	    TreeSet<StandardOperationStubInstance> stubs = new TreeSet<>();
	    for (WireStubInstance wireStubInstance : wireStubs) {
		StandardOperationStubInstance stubInstance =
			agentInstanceFactory.create(wireStubInstance);
		stubs.add(stubInstance);
		stubsFound = true;
	    }
	    rows.addAll(stubs);
	}
	// True only if the wire set had at least one element; a missing key or an empty set gives
	// false.
	return stubsFound;
    }

    private boolean constructListFromDatabaseStubs(WireDatabase wireDatabase,
	    DatabaseComponent databaseComponent,
	    Map<WireDatabase, Set<WireDatabaseStubInstance>> wireStubInstances,
	    List<DashboardRow> rows) {
	boolean stubsFound = false;
	Set<WireDatabaseStubInstance> stubs =
		wireStubInstances.get(wireDatabase);
	if (stubs != null) {
	    // Unlike the component and operation path, these rows keep the wire set's iteration order
	    // and are not sorted.
	    for (WireDatabaseStubInstance instance : stubs) {
		DatabaseStubInstance stubInstance =
			agentInstanceFactory.create(instance);
		rows.add(stubInstance);
		databaseStubInstancesMap.put(databaseComponent, stubInstance);
		stubsFound = true;
	    }
	}
	// Set even when this database has no stubs, to show that state data was processed.
	dbStubInstancesPopulated = true;
	return stubsFound;
    }

    public WireComponent toWireComponent(StandardComponent component) {
	return componentsCache.get(component);
    }

    public WireOperation toWireOperation(StandardOperation operation) {
	return operationsCache.get(operation);
    }

    /**
     * This overload for database rows shares its name with the component lookup but returns the
     * WireDatabase recorded for that row.
     */
    public WireDatabase toWireComponent(DatabaseComponent component) {
	return databasesCache.get(component);
    }

    /**
     * Example: after a state in which database A has a stub and B has none, canRunStub(A) is false
     * and canRunStub(B) is true; before any state, both are false.
     */
    public boolean canRunStub(final DatabaseComponent component) {
	if (!dbStubInstancesPopulated) {
	    return false;
	}
	boolean isStubRunning =
		databaseStubInstancesMap.keySet().contains(component);
	return !isStubRunning;
    }

}
