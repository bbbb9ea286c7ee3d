package com.zaldarex.server.vie.server.scenarios;

import com.zaldarex.server.container.server.domains.landscape.DomainOrEnvironmentNotFoundException;
import com.zaldarex.server.container.server.domains.landscape.DomainNotFoundException;
import com.zaldarex.server.container.server.domains.landscape.EnvironmentNotFoundException;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.vie.server.rest.NoAgentAvailableException;
import com.zaldarex.server.vie.shared.datamodel.ScenarioDetails;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.server.vie.shared.datamodel.StopStubsChoice;

import java.util.List;

/**
 * Service for {@link Scenario} operations
 *
 */
public interface ScenarioService {
	
	/**
	 * TODO Remove this method when environments are handled properly in the persistence layer
	 */
	ScenarioReference getScenarioReference(ScenarioId scenarioId) throws DomainNotFoundException, EnvironmentNotFoundException;
	
	/**
	 * Get {@link ScenarioDetails} for a {@link ScenarioId}
	 */
	ScenarioDetails getScenarioDetails(ScenarioId scenarioId) throws DomainNotFoundException, EnvironmentNotFoundException;
	
	/**
	 * Find all {@link ScenarioReference}s in a {@link DomainId}
	 */
	List<ScenarioReference> findScenarioReferences(DomainId domainId);
	
	/**
	 * Find all {@link ScenarioReference}s in a {@link EnvironmentId}
	 */
	List<ScenarioReference> findScenarioReferences(EnvironmentId environmentId) throws DomainNotFoundException, EnvironmentNotFoundException;

	/**
	 * Find all {@link ScenarioReference}s that match a particular example
	 */
	List<ScenarioReference> findScenarioReferencesByExample(ScenarioReference example);
	
	/**
	 * Find all {@link ScenarioReference}s that are running in a particular environment, that is the
	 * running scenarios whose 'home' environment it is, as startScenario runs them there.
	 */
	List<ScenarioReference> findScenariosRunningInEnvironment(EnvironmentId environmentId) throws DomainNotFoundException, EnvironmentNotFoundException;
	
	/**
	 * Start the scenario in it's "home" environment
	 * @param scenarioId the scenario to start
	 * @throws ScenarioNotFoundException if the scenario cannot be found from the {@link ScenarioId}
	 * @throws ScenarioAlreadyRunningInEnvironmentException if the scenario is already running in the "home" environment
	 * @param overrideErrors start the stubs that can be placed even when others cannot
	 * @return how the stubs were placed on agents and the agent result recorded for the start
	 */
	StartScenarioResponse startScenario(ScenarioId scenarioId, StopStubsChoice stopStubsChoice, boolean overrideErrors) throws ScenarioNotFoundException, ScenarioAlreadyRunningInEnvironmentException, DomainOrEnvironmentNotFoundException, ServerSideException;
	
	/**
	 * Stop the scenario running in it's "home" environment
	 * @param scenarioId the scenario to stop
	 * @throws DomainNotFoundException if the scenario's {@link Domain} does not exist
	 * @throws EnvironmentNotFoundException if the scenario's {@link Environment} does not exist
	 * @throws ScenarioNotFoundException if the scenario cannot be found in the domain and environment
	 */
	void stopScenario(ScenarioId scenarioId) throws DomainNotFoundException, EnvironmentNotFoundException, ScenarioNotFoundException;
	
	/**
	 * Saves the current state of all the stubs running within this Environment as a Scenario.
	 * @param environmentId The environment that the scenario will viewed as running in.
	 * @param name The name of the scenario to be saved.
	 * @return The id of the saved scenario.
	 * @throws ScenarioAlreadyExistsException if a scenario with that name already exists
	 * @throws IllegalArgumentException if the environmentReference is Null, or the name is Null or has zero length
	 * @throws NoStubsRunningException if there are no stubs running in the environment
	 * @throws EnvironmentNotFoundException if the environment cannot be found
	 * @throws DomainNotFoundException if the domain cannot be found
	 */
	ScenarioId saveScenarioFromCurrentDashboardStatus(EnvironmentId environmentId, String name) throws ScenarioAlreadyExistsException, NoStubsRunningException, ScenarioOverwriteNotAllowedException, DomainNotFoundException, EnvironmentNotFoundException, IllegalArgumentException;
	
	/**
	 * Saves the current state of all the stubs running within this Environment as a Scenario. Overwrites an existing scenario with the same name if it exists.
	 * @param environmentId The environment that the scenario will viewed as running in.
	 * @param name The name of the scenario to be saved.
	 * @return The id of the saved scenario.
	 * @throws IllegalArgumentException if the environmentReference is Null, or the name is Null or has zero length
	 * @throws EnvironmentNotFoundException if the environment cannot be found
	 * @throws DomainNotFoundException if the domain cannot be found
	 */
	ScenarioId saveOrOverwriteScenarioFromCurrentDashboardStatus(EnvironmentId environmentId, String name) throws ScenarioOverwriteNotAllowedException, NoStubsRunningException, DomainNotFoundException, EnvironmentNotFoundException, IllegalArgumentException;
	
	/**
	 * Deletes the scenario with this id. ScenarioNotFoundException means no scenario has that id.
	 * ScenarioDeleteNotAllowedException means the scenario belongs to another user, and its
	 * message names that owner.
	 */
	void deleteScenario(ScenarioId scenarioId) throws ScenarioNotFoundException, ScenarioDeleteNotAllowedException;
}
