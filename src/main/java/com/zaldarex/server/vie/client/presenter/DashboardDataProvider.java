/*
 * Builds the flat, ordered row list that a GWT cell display shows from a VIE structure result
 * (databases, components, their databases and operations) and, optionally, a state result (running
 * scenarios and stub instances). setVieState rebuilds from the structure stored by setVieStructure
 * or the first constructor, so a structure must be set first. Each rebuild replaces the list,
 * records which wire object each row came from, tallies stub instances by state, and notifies
 * environment and count listeners. An optional filter drops operations and databases that run no
 * stub, along with headers left with nothing under them.
 */
package com.zaldarex.server.vie.client.presenter;

import com.google.gwt.view.client.HasData;
import com.google.gwt.view.client.ListDataProvider;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabasesVirtualComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Scenario;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.ScenariosVirtualComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperationStubInstance;
import com.zaldarex.server.vie.client.nls.GHMessages;
import com.zaldarex.server.vie.shared.action.GetVieStateResult;
import com.zaldarex.server.vie.shared.action.GetVieStructureResult;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.datamodel.WireComponent;
import com.zaldarex.server.vie.shared.datamodel.WireDatabase;
import com.zaldarex.server.vie.shared.datamodel.WireDatabaseStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireOperation;
import com.zaldarex.server.vie.shared.datamodel.WireStubInstance;
import com.zaldarex.server.vie.shared.datamodel.WireStubState;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DashboardDataProvider extends ListDataProvider<DashboardRow> {
	public interface EnvironmentChangeListener {
		void environmentChanged(DomainDetails domain, EnvironmentDetails environment);
	}

	private DomainDetails domain;
	private EnvironmentDetails environment;
	private GetVieStructureResult structureResult;
	private GetVieStateResult stateResult;
	private boolean hideUnstubbedBranches;
	private boolean hasHiddenRows;
	private HideUnstubbedBranchesListener hideUnstubbedBranchesListener;
	/**
	 * Keyed by database row. put overwrites, so a database with several running instances keeps
	 * only the last one seen. The map is cleared at the start of every rebuild and read by
	 * canRunStub.
	 */
	private final Map<DatabaseComponent, DatabaseStubInstance> databaseStubInstancesMap = new HashMap<>();
	/**
	 * Set to true only when a rebuild with state looks up stubs for at least one database. Until
	 * then canRunStub answers false for every database.
	 */
	boolean dbStubInstancesPopulated = false;
	private final AgentInstanceFactory agentInstanceFactory;
	private final GHMessages vieMessages;

	/**
	 * These three maps link each row built to the wire object it came from, for the toWire
	 * lookups. They are filled on every rebuild and never cleared.
	 */
	private final Map<StandardComponent, WireComponent> componentsCache = new HashMap<>();
	private final Map<DatabaseComponent, WireDatabase> databasesCache = new HashMap<>();
	private final Map<StandardOperation, WireOperation> operationsCache = new HashMap<>();

	public DashboardDataProvider(GetVieStructureResult result, AgentInstanceFactory agentInstanceFactory, User currentUser,
			GHMessages vieMessages) {
		this(agentInstanceFactory, vieMessages);
		setVieStructure(result);
	}

	public DashboardDataProvider(AgentInstanceFactory agentInstanceFactory, GHMessages vieMessages) {
		this.agentInstanceFactory = agentInstanceFactory;
		this.vieMessages = vieMessages;
		// Reports zero rows as an inexact count, so displays stay empty until a structure arrives.
		updateRowCount(0, false);
	}

	public void setVieStructure(GetVieStructureResult result) {
		this.structureResult = result;
		this.domain = result.getDomain();
		setEnvironment(result.getEnvironment());
		// A null state builds structure-only rows. No stub helper runs then, so the still-null
		// newStubInstancesCount is never touched.
		setList(constructList(result, null));
	}

	public void setVieState(GetVieStateResult result) {
		// A fresh tally must exist before constructList, because the stub helpers increment it
		// while rows are built.
		newStubInstancesCount = new StubInstancesCount();
		stateResult = result;

		setEnvironment(result.getEnvironment());
		setList(constructList(structureResult, result));

		// The comparison uses equals, which compares the per-state maps and the owning provider.
		// Listeners fire on the first state and afterwards only when some state's count differs: a
		// previous {RUNNING=2} and a new {RUNNING=2} fire nothing.
		if (stubInstancesCount != newStubInstancesCount) {
			stubInstancesCount = newStubInstancesCount;
			fireStubInstancesCountChange(newStubInstancesCount);
		}
		newStubInstancesCount = null;
	}

	public void setEnvironment(EnvironmentDetails environment) {
		this.environment = environment;

		// Listeners are notified on every call, even when the environment is unchanged.
		fireEnvironmentChanged(environment);
	}

	/**
	 * Per-state tally of stub instances for one rebuild. For example, increment(RUNNING) twice
	 * gives getCount(RUNNING) == 2, and a state never incremented reads 0.
	 */
	public class StubInstancesCount {
		private final Map<WireStubState, Integer> counts = new HashMap<>();

		public void increment(WireStubState state) {
			Integer count = counts.get(state);
			if (count == null) {
				counts.put(state, 1);
			} else {
				counts.put(state, count.intValue() + 1);
			}
		}

		public int getCount(WireStubState state) {
			Integer count = counts.get(state);
			if (count == null) {
				return 0;
			}
			return count.intValue();
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The owning provider is part of hashCode and equals, so tallies from different
			// providers never compare equal.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((counts == null) ? 0 : counts.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			StubInstancesCount other = (StubInstancesCount) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (counts == null) {
				if (other.counts != null)
					return false;
			} else if (!counts.equals(other.counts))
				return false;
			return true;
		}

		private DashboardDataProvider getOuterType() {
			return DashboardDataProvider.this;
		}

	}

	/**
	 * Row order is: running scenarios, then the databases group with the root databases and their
	 * stubs, then each component followed by its stub instances, its databases with their stubs,
	 * and its sorted operations with their stubs. This also clears the database-stub map and the
	 * populated flag, fills the caches and sets hasHiddenRows.
	 */
	private List<DashboardRow> constructList(GetVieStructureResult result, GetVieStateResult stubsResult) {
		List<DashboardRow> rows = new LinkedList<>();
		databaseStubInstancesMap.clear();
		dbStubInstancesPopulated = false;

		if (stubsResult != null) {
			// add the running scenarios to the list
			if (stubsResult.getRunningScenarios().size() > 0) {
				List<ScenarioReference> runningScenarios = stubsResult.getRunningScenarios();

				// With exactly one running scenario, no group header is added, and each Scenario
				// is told whether it stands alone.
				boolean onlyOneScenarioRunning = runningScenarios.size() == 1;
				if (!onlyOneScenarioRunning) {
					rows.add(new ScenariosVirtualComponent(vieMessages.scenariosVirtualComponent_runningScenarios(), environment));
				}

				for (ScenarioReference scenario : runningScenarios) {
					rows.add(new Scenario(scenario, environment, onlyOneScenarioRunning));
				}
			}
		}

		Map<WireComponent, Set<WireStubInstance>> componentStubInstances;
		Map<WireOperation, Set<WireStubInstance>> operationStubInstances;
		Map<WireDatabase, Set<WireDatabaseStubInstance>> databaseStubInstances;
		// Null maps mean no stub rows are added and no operation or database is marked
		// live-system.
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
		// The databases group header is added only when there is at least one root database.
		if (rootDatabases.size() > 0) {
			rows.add(new DatabasesVirtualComponent(vieMessages.databasesVirtualComponent_databases(), environment));
			constructListFromDatabases(rootDatabases, databaseStubInstances, rows);
		}

		List<WireComponent> components = result.getWireComponents();
		for (WireComponent wireComponent : components) {

			StandardComponent standardComponent = new StandardComponent(wireComponent.getName(), wireComponent.hasStubDefinitions(),
					environment);
			componentsCache.put(standardComponent, wireComponent);
			rows.add(standardComponent);

			if (componentStubInstances != null) {
				constructListFromStubInstances(wireComponent, componentStubInstances, rows);
			}

			List<WireDatabase> databases = wireComponent.getDatabases();
			constructListFromDatabases(databases, databaseStubInstances, rows);

			List<WireOperation> operations = wireComponent.getOperations();
			// Sorts the list returned by getOperations in place, using the operations' natural
			// order.
			Collections.sort(operations);
			constructListFromOperations(wireComponent, operations, operationStubInstances, rows);
		}

		// Filtering applies only when state is present, because live-system marks are set only
		// then. Otherwise hasHiddenRows is reset to false.
		if (hideUnstubbedBranches && stubsResult != null) {
			return withoutUnstubbedBranches(rows);
		}
		hasHiddenRows = false;
		return rows;
	}

	/**
	 * Codes returned by the visitor below. A null result means the row is always kept.
	 */
	private static final int HEADER = 0;
	private static final int HIDDEN = 1;

	/**
	 * Drops operations and databases that run no stub, and components (and the databases group)
	 * under which nothing is left.
	 */
	private List<DashboardRow> withoutUnstubbedBranches(List<DashboardRow> rows) {
		// Components and the databases group are headers. Operation and database rows marked
		// live-system are hidden, and any row the visitor maps to null is kept.
		DashboardRowVisitorAdapter<Integer> kind = new DashboardRowVisitorAdapter<Integer>() {
			@Override
			public Integer visit(StandardComponent component) {
				return HEADER;
			}

			@Override
			public Integer visit(DatabasesVirtualComponent component) {
				return HEADER;
			}

			@Override
			public Integer visit(StandardOperation operation) {
				return operation.isLiveSystem() ? HIDDEN : null;
			}

			@Override
			public Integer visit(DatabaseComponent component) {
				return component.isLiveSystem() ? HIDDEN : null;
			}
		};
		List<DashboardRow> shown = new LinkedList<>();
		DashboardRow header = null;
		hasHiddenRows = false;
		// A header is held back and emitted only when a kept row follows it before the next
		// header. Example: [Component A, Op1 (live), Component B, Op2 (stubbed), its stub] gives
		// [B, Op2, stub], with A dropped and hasHiddenRows set to true.
		for (DashboardRow row : rows) {
			Integer rowKind = row.accept(kind);
			if (rowKind == null) {
				if (header != null) {
					shown.add(header);
					header = null;
				}
				shown.add(row);
			} else {
				// Hidden rows are recorded when a row is hidden, or when a pending header is
				// replaced by a new one and so dropped.
				hasHiddenRows |= rowKind == HIDDEN || header != null;
				header = rowKind == HEADER ? row : header;
			}
		}
		// A header at the end with nothing kept after it is also dropped.
		hasHiddenRows |= header != null;
		return shown;
	}

	public void setHideUnstubbedBranchesListener(HideUnstubbedBranchesListener listener) {
		this.hideUnstubbedBranchesListener = listener;
	}

	public boolean getHideUnstubbedBranches() {
		return hideUnstubbedBranches;
	}

	/**
	 * True when the last rebuild left rows out because of hideUnstubbedBranches.
	 */
	public boolean hasHiddenRows() {
		return hasHiddenRows;
	}

	/**
	 * The listener is told before the rebuild. With state present, the rebuild goes through
	 * setVieState, so counts are redone and count listeners may fire. With neither result set,
	 * only the flag is stored.
	 */
	public void setHideUnstubbedBranches(boolean hide) {
		hideUnstubbedBranches = hide;
		if (hideUnstubbedBranchesListener != null) {
			hideUnstubbedBranchesListener.onHideUnstubbedBranchesChanged(hide);
		}
		if (stateResult != null) {
			setVieState(stateResult);
		} else if (structureResult != null) {
			setList(constructList(structureResult, null));
		}
	}

	private void constructListFromDatabases(List<WireDatabase> databases,
			Map<WireDatabase, Set<WireDatabaseStubInstance>> databaseStubInstances, List<DashboardRow> rows) {
		for (WireDatabase wireDatabase : databases) {

			DatabaseComponent databaseComponent = new DatabaseComponent(wireDatabase.getName(), wireDatabase.hasStubDefinitions(),
					environment);
			databasesCache.put(databaseComponent, wireDatabase);
			rows.add(databaseComponent);

			if (databaseStubInstances != null) {
				// When state is present but this database has no stub instance, it is marked
				// live-system so the filter can hide it.
				boolean stubsFound = constructListFromDatabaseStubs(wireDatabase, databaseComponent, databaseStubInstances, rows);
				if (!stubsFound) {
					databaseComponent.setLiveSystem(true);
				}
			}
		}
	}

	private void constructListFromOperations(WireComponent component, List<WireOperation> operations,
			Map<WireOperation, Set<WireStubInstance>> wireStubInstances, List<DashboardRow> rows) {
		for (WireOperation operation : operations) {

			StandardOperation standardOperation = new StandardOperation(operation.getName(), operation.hasStubDefinitions(), environment);
			operationsCache.put(standardOperation, operation);
			rows.add(standardOperation);

			if (wireStubInstances != null) {
				boolean stubsFound = constructListFromStubInstances(operation, wireStubInstances, rows);
				if (!stubsFound) {
					standardOperation.setLiveSystem(true);
				}
			}
		}
	}

	/**
	 * Generic over components and operations, whose stub maps are keyed by the object itself. The
	 * TreeSet orders the stub rows by their natural order. The count goes up once per wire
	 * instance, so instances that compare equal produce one row but are counted twice.
	 */
	private <T> boolean constructListFromStubInstances(T stubbable, Map<T, Set<WireStubInstance>> wireStubInstances,
			List<DashboardRow> rows) {
		boolean stubsFound = false;

		Set<WireStubInstance> wireStubs = wireStubInstances.get(stubbable);
		if (wireStubs != null) {
			TreeSet<StandardOperationStubInstance> stubs = new TreeSet<>();
			for (WireStubInstance wireStubInstance : wireStubs) {
				StandardOperationStubInstance stubInstance = agentInstanceFactory.create(wireStubInstance, environment);
				stubs.add(stubInstance);
				stubsFound = true;

				// The tally is non-null here because the stub maps are non-null only during
				// setVieState.
				newStubInstancesCount.increment(stubInstance.getState());
			}
			rows.addAll(stubs);
		}
		return stubsFound;
	}

	/**
	 * Unlike operation stubs, database stubs are added in the set's iteration order and are not
	 * sorted.
	 */
	private boolean constructListFromDatabaseStubs(WireDatabase wireDatabase, DatabaseComponent databaseComponent,
			Map<WireDatabase, Set<WireDatabaseStubInstance>> wireStubInstances, List<DashboardRow> rows) {
		boolean stubsFound = false;

		Set<WireDatabaseStubInstance> stubs = wireStubInstances.get(wireDatabase);
		if (stubs != null) {
			for (WireDatabaseStubInstance instance : stubs) {
				DatabaseStubInstance stubInstance = agentInstanceFactory.create(instance, environment);
				rows.add(stubInstance);
				databaseStubInstancesMap.put(databaseComponent, stubInstance);
				stubsFound = true;

				newStubInstancesCount.increment(stubInstance.getState());
			}
		}
		// Set even when this database had no stubs, since stubs have now been looked up.
		dbStubInstancesPopulated = true;
		return stubsFound;
	}

	public WireComponent toWireComponent(StandardComponent component) {
		return componentsCache.get(component);
	}

	public WireOperation toWireOperation(StandardOperation operation) {
		return operationsCache.get(operation);
	}

	public WireDatabase toWireComponent(DatabaseComponent component) {
		return databasesCache.get(component);
	}

	/**
	 * Answers false while no database stubs have been looked up. After that it answers true only
	 * when no instance was recorded for this database in the latest rebuild.
	 */
	public boolean canRunStub(DatabaseComponent component) {
		if (!dbStubInstancesPopulated) {
			return false;
		} else {
			boolean isStubRunning = databaseStubInstancesMap.keySet().contains(component);
			return !isStubRunning;
		}
	}

	private final List<EnvironmentChangeListener> environmentChangeListeners = new LinkedList<>();
	private final List<StubInstancesCountChangeListener> stubInstancesCountChangeListeners = new LinkedList<>();
	private StubInstancesCount stubInstancesCount;
	private StubInstancesCount newStubInstancesCount;

	public void addEnvironmentChangeListener(EnvironmentChangeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("Listener must not be null");
		}
		environmentChangeListeners.add(listener);
		// A new listener is sent the current domain and environment straight away, once both are
		// known.
		if (domain != null && environment != null) {
			listener.environmentChanged(domain, environment);
		}
	}

	private void fireEnvironmentChanged(EnvironmentDetails environment) {
		for (EnvironmentChangeListener listener : environmentChangeListeners) {
			listener.environmentChanged(domain, environment);
		}
	}
	
	@Override
	protected void onRangeChanged(HasData<DashboardRow> display) {
		// Range requests are ignored until a structure exists. After that the list is pushed to
		// the display as usual.
		if (structureResult != null) {
			super.onRangeChanged(display);
		}
	}

	public interface StubInstancesCountChangeListener {
		void stubInstancesCountChanged(StubInstancesCount stubInstancesCount);
	}

	public void addStubInstancesCountChangeListener(StubInstancesCountChangeListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("Listener must not be null");
		}
		stubInstancesCountChangeListeners.add(listener);
		// The latest tally is replayed to a new listener, if one has been computed.
		if (stubInstancesCount != null) {
			listener.stubInstancesCountChanged(stubInstancesCount);
		}
	}

	private void fireStubInstancesCountChange(StubInstancesCount newDeployingStubsCount) {
		for (StubInstancesCountChangeListener listener : stubInstancesCountChangeListeners) {
			listener.stubInstancesCountChanged(newDeployingStubsCount);
		}
	}
}
