/*
 * Gathers every stub instance reachable from a dashboard, walking dashboard to components,
 * components to the stub definitions of their stub links and to their operations, operations to
 * their linked definitions, and definitions to their instances. Each case method recurses through
 * doSwitch and stores instances in a single map keyed by instance UUID.
 */
package com.zaldarex.server.vie.server.dashboard;

import com.zaldarex.server.vie.server.model.vie1.Component;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Operation;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubLink;
import com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubInstanceCollector extends Vie1Switch<Collection<StubInstance>> {

	/**
	 * Keyed by instance UUID, so an instance reached through several links is kept once; the map
	 * is never cleared, so reusing a collector adds to earlier results.
	 */
	private final Map<String, StubInstance> stubDetails = new HashMap<>();

	@Override
	public Collection<StubInstance> caseDashboard(final Dashboard dashboard) {
		List<Component> components = dashboard.getComponents();
		for (Component component : components) {
			doSwitch(component);
		}
		// Every case returns the map's live values view, so the caller sees all instances
		// collected so far, not only those under this object.
		return stubDetails.values();
	}

	@Override
	public Collection<StubInstance> caseComponent(final Component component) {
		List<StubLink> stubLinks = component.getStubLinks();
		for (StubLink stubLink : stubLinks) {
			StubDefinition stubDefinition = stubLink.getStubDefinition();
			doSwitch(stubDefinition);
		}
		List<Operation> operations = component.getOperations();
		for (Operation operation : operations) {
			doSwitch(operation);
		}
		return stubDetails.values();
	}

	@Override
	public Collection<StubInstance> caseOperation(final Operation operation) {
		List<StubLink> stubLinks = operation.getStubLinks();
		for (StubLink stubLink : stubLinks) {
			StubDefinition stubDefinition = stubLink.getStubDefinition();
			doSwitch(stubDefinition);
		}
		return stubDetails.values();
	}

	@Override
	public Collection<StubInstance> caseStubDefinition(final StubDefinition stubDef) {
		for (StubInstance instance : stubDef.getInstances()) {
			doSwitch(instance);
		}
		return stubDetails.values();
	}

	@Override
	public Collection<StubInstance> caseStubInstance(final StubInstance instance) {
		// A repeated UUID replaces the earlier entry rather than adding a second one.
		stubDetails.put(instance.getStubInstanceUUID(), instance);
		return stubDetails.values();
	}

}
