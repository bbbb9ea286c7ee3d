/*
 * Filters candidate agent instances by the engine states the dashboard agent reports, and gathers
 * engines already deploying the requested project as pending instances. The caller's list is
 * changed in place: instances with no engine, or whose engine is stopping, in error, executing or
 * deploying something unusable, are dropped. Each engine is removed from a working copy once
 * matched, so the engines left afterwards have no listed instance and are checked only if
 * deploying.
 */
package com.zaldarex.server.vie.server.agent.engine.selection;

import com.zaldarex.server.vie.server.EngineUtils;
import com.zaldarex.server.vie.server.datamodel.Agent;
import com.zaldarex.server.vie.server.datamodel.AgentInstance;
import com.zaldarex.server.vie.server.model.vie1.Engine;
import com.zaldarex.server.vie.server.model.vie1.EngineStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

public class FilterEnginesByState {
	private static final Logger logger = Logger.getLogger(FilterEnginesByState.class.getName());

	public List<AgentInstance> removeStoppingOrIncorrectDeployingInstances(final Agent agent,
			final com.zaldarex.server.vie.server.model.vie1.Agent dashboardAgent, final List<AgentInstance> instances,
			final String uniqueProjectId, final boolean dedicatedInstanceRequested) {
		// With no dashboard agent, the instance list is left untouched and no pending instances
		// are reported.
		if (dashboardAgent == null) {
			return Collections.emptyList();
		}

		List<AgentInstance> pending = new LinkedList<AgentInstance>();

		// Copied so that removing matched engines does not alter the dashboard agent's own list.
		List<Engine> engines = new ArrayList<Engine>(dashboardAgent.getEngines());

		// Iterate instances
		Iterator<AgentInstance> instanceIterator = instances.iterator();
		while (instanceIterator.hasNext()) {
			AgentInstance agentInstance = instanceIterator.next();
			// Taking the match out of the copy keeps the later loop over leftover engines from
			// adding an engine already considered here.
			Engine engine = removeEngine(engines, agentInstance);
			boolean available = considerEngine(agent, engine, uniqueProjectId, dedicatedInstanceRequested, pending);

			String engineName = engine != null ? engine.getName() : "null";
			logger.finest("Engine " + engineName + " available: " + available);

			// Removing through the iterator also shrinks the caller's list, which
			// findAvailableInstance then uses for non-pending reuse.
			if (!available) {
				// Get rid of instances from list as they are not available
				// so shouldn't be reused
				instanceIterator.remove();
			}
		}

		// could be some deploying engine instances which arent yet
		// in the available instances list - so consider them
		for (Engine engine : engines) {
			EngineStatus engineStatus = engine.getStatus();
			if (engineStatus == EngineStatus.DEPLOYING) {
				considerDeployingEngine(agent, engine, uniqueProjectId, dedicatedInstanceRequested, pending);
			}
		}

		return pending;
	}

	/**
	 * Returns null when no engine matches the instance; the list is then unchanged.
	 */
	private Engine removeEngine(final List<Engine> engines, final AgentInstance agentInstance) {
		Engine engine = EngineUtils.findEngine(engines, agentInstance);
		if (engine != null) {
			engines.remove(engine);
		}

		return engine;
	}

	/**
	 * An instance with no engine record is unavailable; any status other than stopping, error,
	 * executing or deploying counts as available.
	 */
	private boolean considerEngine(final Agent agent, final Engine engine, final String uniqueProjectId,
			final boolean dedicatedInstanceRequested, final List<AgentInstance> pending) {
		// TODO need to check cpu / mem
		if (engine == null) {
			return false;
		}

		EngineStatus engineStatus = engine.getStatus();

		logger.finest("Considering engine " + engine.getName() + " upid: " + uniqueProjectId + " engine_dps: "
				+ engine.getDeployedProjectString() + " engine_status: " + engineStatus);

		if (engineStatus == EngineStatus.STOPPING || engineStatus == EngineStatus.ERROR
				|| engineStatus == EngineStatus.EXECUTING) {
			return false;
		}
		if (engineStatus == EngineStatus.DEPLOYING) {
			return considerDeployingEngine(agent, engine, uniqueProjectId, dedicatedInstanceRequested, pending);
		}

		return true;
	}

	/**
	 * A deploying engine is usable only for a non-dedicated request whose project id equals the
	 * engine's deployed project string. On a match it is also appended to pending, so an instance
	 * whose engine is deploying the same project is both kept and reported as pending.
	 */
	private boolean considerDeployingEngine(final Agent agent, final Engine engine, final String uniqueProjectId,
			final boolean dedicatedInstanceRequested, final List<AgentInstance> pending) {
		// cant reuse project deployment on engine that is currently being used
		// for a dedicated instance
		if (dedicatedInstanceRequested) {
			return false;
		}

		if (!uniqueProjectId.equals(engine.getDeployedProjectString())) {
			return false;
		}

		AgentInstance pendingAgentInstance = new AgentInstance(engine.getName(), engine.getUuid(), agent);

		logger.finest("Adding pending instance " + engine.getName() + " for upid " + uniqueProjectId);
		pending.add(pendingAgentInstance);

		return true;
	}
}
