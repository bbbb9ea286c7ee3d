/*
 * Keeps saved scenarios both in the database, through JpaScenarioManager, and in an in-memory
 * table keyed by environment and scenario id, and every read method answers from that table. init
 * registers the store as a domain listener and loads each stored row, parsing its XMI text back
 * into a Scenario. A row is cached only if its domain and environment still exist. saveScenario
 * and updateScenario cache a copy of the given scenario and write that copy to the database
 * serialised as XMI. When a domain or environment is deleted, its database rows and cached entries
 * are dropped too.
 */
package com.zaldarex.server.vie.server.scenarios;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Table;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.DomainServiceListener;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.container.server.util.EMFSerialisationHelper;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.model.vie1.Scenario;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.scenarios.orm.JpaScenario;
import com.zaldarex.server.vie.server.scenarios.orm.JpaScenarioManager;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;
import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.util.InvalidObjectException;
import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.domain.DomainPackage;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

public class JpaScenarioStore implements ScenarioStore, DomainServiceListener {

	private static final Logger logger = Logger.getLogger(JpaScenarioStore.class.getName());

	private final static EMFSerialisationHelper SERIALISATION_HELPER = new EMFSerialisationHelper();

	private final JpaScenarioManager manager;
	private final DomainService domainService;
	/**
	 * Rows are environments and columns are database ids; saveScenario and updateScenario put
	 * copies here, never the caller's own object.
	 */
	private final Table<EnvironmentId, Long, Scenario> scenariosMap;

	/**
	 * The constructor leaves the cache empty, so this must run before any read returns stored
	 * scenarios.
	 */
	public void init() {
		domainService.addListener(this);

		List<JpaScenario> findAll = manager.findAll();
		// If findAll returns null the cache stays empty, although the listener has already been
		// registered.
		if (findAll == null) {
			return;
		}

		logger.info("Store loaded " + findAll.size() + " scenarios");

		for (JpaScenario jpaScenario : findAll) {
			Scenario scenario;
			try {
				final DomainId domId = new DomainId(JpaScenario.pcGetdomainId(jpaScenario));
				final EnvironmentId envId = new EnvironmentId(domId, JpaScenario.pcGetenvironmentName(jpaScenario));
				final Domain domain = domainService.getDomain(domId);
				// A row whose domain or environment is gone is logged and skipped; it is not
				// deleted from the database.
				if (domain == null) {
					logger.warning("Unable to restore scenario: " + JpaScenario.pcGetname(jpaScenario) + " owned by " + JpaScenario.pcGetowner(jpaScenario) + " in domain "
							+ JpaScenario.pcGetdomainId(jpaScenario) + " and environment " + JpaScenario.pcGetenvironmentName(jpaScenario) + " because the domain does not exist");
				} else {
					final Environment environment = domainService.getEnvironment(envId);
					if (environment == null) {
						logger.warning("Unable to restore scenario: " + JpaScenario.pcGetname(jpaScenario) + " owned by " + JpaScenario.pcGetowner(jpaScenario) + " in domain "
								+ JpaScenario.pcGetdomainId(jpaScenario) + " and environment " + JpaScenario.pcGetenvironmentName(jpaScenario) + " because the environment does not exist");
					} else {
						scenario = createScenarioData(jpaScenario);
						scenariosMap.put(envId, JpaScenario.pcGetid(jpaScenario), scenario);
					}
				}
			} catch (InvalidObjectException e) {
				// A row that cannot be parsed is skipped, and loading carries on with the next
				// row.
				logger.log(Level.SEVERE, "Unable to de-serialised scenario stored object, saved scenario will not be restored", e);
			}
		}
	}

	public JpaScenarioStore(final JpaScenarioManager manager, DomainService domainService) {
		this.scenariosMap = HashBasedTable.create();

		this.domainService = domainService;
		this.manager = manager;
	}

	@Override
	public Multimap<EnvironmentId, Scenario> getScenarios() {

		// The result is an immutable snapshot, so later saves or deletes do not show in it.
		ImmutableMultimap.Builder<EnvironmentId, Scenario> dest = ImmutableMultimap.builder();

		for (EnvironmentId eId : scenariosMap.rowKeySet()) {
			dest.putAll(eId, scenariosMap.row(eId).values());
		}

		return dest.build();

	}

	@Override
	public Scenario getScenario(ScenarioId scenarioId) {
		// Returns null when the table holds nothing for that environment and id.
		return scenariosMap.get(scenarioId.environmentId, scenarioId.id);
	}

	@Override
	public Scenario getScenario(EnvironmentId environmentId, String name) {

		// Linear scan that returns the first match; StringUtils.equals treats two nulls as equal,
		// so a null name matches a scenario with no name.
		List<Scenario> scenarios = findScenarios(environmentId);

		for (Scenario scenario : scenarios) {
			if (StringUtils.equals(name, scenario.getName())) {
				return scenario;
			}
		}

		return null;
	}

	@Override
	public ScenarioId saveScenario(EnvironmentId environmentId, Scenario scenario) {

		// The caller's stub instances are copied one by one into the copy's list, so the cached
		// copy does not hold the caller's instance objects.
		Scenario scenarioCopy = EcoreUtil.copy(scenario);

		for (StubInstance v : scenario.getStubInstances()) {
			scenarioCopy.getStubInstances().add(EcoreUtil.copy(v));
		}

		JpaScenario jpaScenario = createJpaScenario(environmentId, scenarioCopy);
		// persist must run before the id is read back, because the id written to both objects
		// comes from the persisted row.
		manager.persist(jpaScenario);
		scenario.setId(JpaScenario.pcGetid(jpaScenario));
		scenarioCopy.setId(JpaScenario.pcGetid(jpaScenario));

		scenariosMap.put(environmentId, JpaScenario.pcGetid(jpaScenario), scenarioCopy);
		return new ScenarioId(environmentId, JpaScenario.pcGetid(jpaScenario));
	}

	@Override
	public void updateScenario(ScenarioId scenarioId, Scenario scenario) {

		Scenario scenarioCopy = EcoreUtil.copy(scenario);
		// The id is taken from scenarioId, not from the scenario passed in.
		scenarioCopy.setId(scenarioId.id);

		for (StubInstance v : scenario.getStubInstances()) {
			scenarioCopy.getStubInstances().add(EcoreUtil.copy(v));
		}

		EnvironmentId environmentId = scenarioId.environmentId;
		// The cache is replaced before the database write, so it already holds the new copy if
		// saveOrUpdate throws.
		scenariosMap.put(environmentId, scenarioId.id, scenarioCopy);

		JpaScenario jpaScenario = createJpaScenario(environmentId, scenarioCopy);
		JpaScenario.pcSetid(jpaScenario, scenarioId.id);

		manager.saveOrUpdate(jpaScenario);
	}

	@Override
	public List<Scenario> findScenarios(EnvironmentId environment) {
		// For an environment with no scenarios the row is an empty map, giving an empty list.
		return ImmutableList.copyOf(scenariosMap.row(environment).values());
	}

	@Override
	public List<Scenario> findScenariosByExample(ScenarioReference example) {

		Collection<Scenario> scenariosToSearch;

		// With no environment reference, every cached scenario in every environment is searched.
		if (example.environmentReference == null) {
			scenariosToSearch = ImmutableList.copyOf(scenariosMap.values());
		} else {
			scenariosToSearch = findScenarios(example.environmentReference.getLogicalIdentifier());
		}

		LinkedList<Scenario> matchedScenarios = new LinkedList<Scenario>();

		for (Scenario scenario : scenariosToSearch) {

			// Each criterion left null matches everything; for example, an example with only owner
			// "bob" set returns all of bob's scenarios in the searched scope.
			boolean nameMatch = example.name == null || StringUtils.equals(example.name, scenario.getName());
			boolean ownerMatch = example.owner == null || StringUtils.equals(example.owner, scenario.getOwner());
			boolean statusMatch = example.status == null || example.status == scenario.getStatus().convert();

			if (nameMatch && ownerMatch && statusMatch) {
				matchedScenarios.add(scenario);
			}
		}

		return matchedScenarios;
	}

	@Override
	public void deleteScenario(ScenarioId scenarioId) {
		// Only the id is set on this row object, and it is the only field used to pick the row to
		// delete.
		JpaScenario jpaScenario = new JpaScenario(null, null, null, null, null, null);
		JpaScenario.pcSetid(jpaScenario, scenarioId.id);
		boolean success = manager.delete(jpaScenario);

		if (success) {
			// The cache keeps the entry when the database delete reports failure.
			scenariosMap.remove(scenarioId.environmentId, scenarioId.id);
		}
	}

	@Override
	public DeletionReadinessMonitor prepareEnvironmentForDeletion(EnvironmentId environmentId) {
		// Deleting an environment never has to wait on this store.
		return DeletionReadinessMonitor.ALWAYS_READY;
	}

	private Scenario createScenarioData(JpaScenario jpaScenario) throws InvalidObjectException {

		String scenarioData = JpaScenario.pcGetscenario(jpaScenario);
		// getFromXML may throw InvalidObjectException, which init catches to skip the row.
		Scenario scenario = (Scenario) SERIALISATION_HELPER.getFromXML(scenarioData);
		// The id comes from the database row rather than from the parsed XMI.
		scenario.setId(JpaScenario.pcGetid(jpaScenario));
		return scenario;
	}

	// Serialises the scenario and its stub instances to an XMI string for storage
	private JpaScenario createJpaScenario(EnvironmentId environmentId, Scenario scenario) {
		// The URI only names the resource; the XMI is written to a StringWriter, not to this URI.
		URI uri = URI.createURI("string.xmi");

		String xmi;
		ResourceSet resourceSet = new ResourceSetImpl();
		// The wildcard maps every file extension to the XMI factory, both in this resource set and
		// in the process-wide registry.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
		// Registers three packages by namespace URI on this resource set.
		resourceSet.getPackageRegistry().put("http://www.zaldarex.com/1/comms/agent", AgentPackage.eINSTANCE);
		resourceSet.getPackageRegistry().put("http://www.zaldarex.com/1/comms/domain", DomainPackage.eINSTANCE);
		resourceSet.getPackageRegistry().put("http://www.zaldarex.com/1/deployment", DeploymentPackage.eINSTANCE);

		Resource resource = resourceSet.createResource(uri);
		try {
			resource.getContents().add(scenario);
			// The stub instances are added as further root objects so they are written alongside
			// the scenario.
			resource.getContents().addAll(scenario.getStubInstances());

			Map<String, String> options = new HashMap<String, String>();
			options.put(XMIResource.OPTION_ENCODING, "UTF-8");
			StringWriter sw = new StringWriter();
			URIConverter.WriteableOutputStream uws = new URIConverter.WriteableOutputStream(sw, "UTF-8");
			try {
				resource.save(uws, options);
			} catch (Resource.IOWrappedException e) {
				// Save failures are rethrown unchecked, so callers of saveScenario and
				// updateScenario see an IllegalStateException.
				throw new IllegalStateException(e.getMessage(), e);
			} catch (IOException e) {
				throw new IllegalStateException("IOException whilst converting to String.", e);
			}
			xmi = sw.toString();
			// Clearing the contents detaches the scenario from the resource, and the finally block
			// removes the resource from the set even when saving fails.
			resource.getContents().clear();
		} finally {
			resourceSet.getResources().remove(resource);
		}

		// The domain id and environment name stored here are the keys that deleteByDomainId and
		// deleteByDomainIdAndEnvName match on.
		return new JpaScenario(environmentId.domainId.id, environmentId.name, scenario.getName(), scenario.getOwner(), xmi, "2");
	}

	@Override
	public void environmentAdded(Domain domain, Environment env) {
	}

	@Override
	public void domainAdded(Domain domain) {
	}

	@Override
	public void onLockChanged(Domain domain, Environment env) {
	}

	@Override
	public DomainInUseResponse isDomainInUse(Domain domain) {
		// Scenarios never block domain deletion.
		return DomainNotInUseResponse.INSTANCE;
	}

	@Override
	public void domainDeleted(Domain domain) {
		Long domainId = domain.getId();
		if (domainId != null) {
			// Database rows go first, then every cached environment of the domain.
			manager.deleteByDomainId(domainId);
			removeCachedScenarios(domainId, null);
		} else {
			logger.warning("Informed about a domain being deleted with a null ID: " + domain + " not deleting any scenarios");
		}
	}

	@Override
	public void environmentDeleted(Domain domain, Environment env) {
		Long domainId = domain.getId();
		if (domainId != null) {
			// Only the named environment's rows and cache entries are dropped; other environments
			// of the domain keep theirs.
			manager.deleteByDomainIdAndEnvName(domain.getId(), env.getName());
			removeCachedScenarios(domainId, env.getName());
		} else {
			logger.warning("Informed about a environment being deleted with a null domain ID: " + domain + " not deleting any scenarios");
		}
	}

	// Drops cached scenarios of the domain; a null envName means every environment of the domain.
	private void removeCachedScenarios(Long domainId, String envName) {
		// Iterates over a copy of the row keys because clearing a row removes its key from the
		// live rowKeySet.
		for (EnvironmentId eId : ImmutableList.copyOf(scenariosMap.rowKeySet())) {
			// For example, domain 5 with name "dev" clears only the environment (5, "dev"), while
			// domain 5 with a null name clears all of domain 5's environments.
			if (domainId.equals(eId.domainId.id) && (envName == null || StringUtils.equals(envName, eId.name))) {
				scenariosMap.row(eId).clear();
			}
		}
	}
}
