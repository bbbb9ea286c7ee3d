/*
 * Combines the query, command, status-update and engine interfaces into one service type, adding
 * dashboard reset, engine idleness handling and a lock-object accessor. It also defines the
 * property names shared by code that handles agent search tags, agent identity, instance options
 * and per-stub settings.
 */
package com.zaldarex.server.vie.server.agent;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.agent.engine.EngineService;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.vie.comms1.agent.Instance;

public interface AgentService extends AgentQueryService, AgentCommandService, AgentStatusUpdateService, EngineService{

	/**
	 * A prefix placed before tag names, unlike AGENT_TAGS_PROPERTY_NAME, which is a complete key.
	 */
	public static final String INPUT_TAG_PROPERTY_PREFIX = "tag.";
	public static final String AGENT_TAGS_PROPERTY_NAME = "agent.search.tags";
	public static final String AGENT_ID_PROPERTY_NAME = "agent.id";
	public static final String AGENT_HOST_PROPERTY_NAME = "agent.host";
	public static final String DEDICATED_INSTANCE = "instance.dedicated";
	public static final String INSTANCE_JVM_OPTIONS = "instance.jvmOptions";
	public static final String LOG_LEVEL_PROPERTY_NAME = "stub.log.level";
	/**
	 * The four response-time keys share the "stub." prefix with the log level, scenario,
	 * optimisation and worker thread keys, so all per-stub settings sit in one namespace.
	 */
	public static final String RESPONSE_TIME_MIN_PROPRTY_NAME = "stub.minResponseTime";
	public static final String RESPONSE_TIME_MAX_PROPRTY_NAME = "stub.maxResponseTime";
	public static final String RESPONSE_TIME_DISTRIBUTION_PROPRTY_NAME = "stub.responseDistribution";
	public static final String RESPONSE_TIME_UPDATED_PROPRTY_NAME = "stub.responseTimeUpdated";
	public static final String SCENARIO_PROPERTY_NAME = "stub.scenario";
	public static final String DISABLE_PERFORMANCE_OPTIMISATIONS_STATE_PROPERTY_NAME = "stub.disablePerformanceOptimisationsState";
	public static final String WORKER_THREAD_COUNT_PROPERTY_NAME = "stub.workerThreadCount";

	public void resetDashboard(EnvironmentId env, Dashboard dashboard);

	public void handleEngineIdleness(String agentUUID, Instance instance, boolean idleness);

	public Object getLockObject();

}
