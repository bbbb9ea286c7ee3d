/*
 * Serves the /agent HTTP endpoints. Agents and engines use them to register, push status, fetch
 * queued instructions, download project and schedule resources, and report failures. Read-only
 * endpoints return agent and engine status or details as XML. Every handler first checks a
 * permission through PermissionCheckService and throws ForbiddenException if the check fails.
 * Incoming XML is parsed into EMF objects by one shared serialisation helper and dispatched by
 * runtime type to AgentUpdateService, while outgoing objects are built with AgentFactory and
 * serialised back. Unrecognised input is recorded through serverLog, which throttles activity-log
 * records per host using a concurrent map of last-seen timestamps shared by all requests.
 */
package com.zaldarex.server.vie.server.rest;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.server.util.EMFSerialisationHelper;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.CommandRejectedException.Code;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.RepositoryService;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.alt.Agent;
import com.zaldarex.server.vie.server.agent.alt.AgentInstructionService;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.agent.alt.AgentRegistration;
import com.zaldarex.server.vie.server.agent.alt.AgentUpdateService;
import com.zaldarex.server.vie.server.agent.alt.Deployment;
import com.zaldarex.server.vie.server.agent.alt.Engine;
import com.zaldarex.server.vie.server.agent.alt.ProjectArtifact;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.nls.VieNLSResources;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.vie.comms.logger.Logger.LogEvent;
import com.zaldarex.vie.comms.logger.Logger.LogEvent.SourceType;
import com.zaldarex.vie.comms.logger.util.ServerLogger;
import com.zaldarex.vie.comms.util.InvalidObjectException;
import com.zaldarex.vie.comms1.agent.AgentError;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.AgentStatus;
import com.zaldarex.vie.comms1.agent.AgentStatusContainer;
import com.zaldarex.vie.comms1.agent.DeployedProject;
import com.zaldarex.vie.comms1.agent.EngineInstanceStatus;
import com.zaldarex.vie.comms1.agent.EngineStatusContainer;
import com.zaldarex.vie.comms1.agent.Instance;
import com.zaldarex.vie.comms1.agent.InstanceError;
import com.zaldarex.vie.comms1.agent.Instruction;
import com.zaldarex.vie.comms1.agent.RegistrationDomain;
import com.zaldarex.vie.comms1.agent.RegistrationEnvironment;
import com.zaldarex.vie.comms1.agent.SystemStats;
import com.zaldarex.vie.comms1.agent.Task;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.eclipse.emf.ecore.EObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.server.ResponseStatusException;

@Controller
@RequestMapping(value = "/agent")
public class AgentRestServiceController {
	/**
	 * Declares the UTF-8 charset in the header so it matches the bytes that
	 * createXmlUtf8OkResponse encodes for the command endpoints.
	 */
	private static final MediaType XML_UTF8 = new MediaType(MediaType.APPLICATION_XML, StandardCharsets.UTF_8);

	private static final Logger logger = LoggerFactory.getLogger(AgentRestServiceController.class.getName());
	/**
	 * One helper instance is used by every request, both to parse request bodies from XML and to
	 * serialise replies to XML.
	 */
	private static final EMFSerialisationHelper serialisationHelper = new EMFSerialisationHelper();

	private final AgentUpdateService updateService;
	private final AgentInstructionService instructionService;
	private final AgentReadService readService;
	private final RepositoryService repositoryService;
	private final DomainReadService domainService;
	private final ProjectReadService projectReadService;
	private final ActivityLogService agentLogService;
	private final ServerLogger serverActivityLogger;
	private final PermissionCheckService permissionCheckService;

	/**
	 * Maps each remote host to the time, in milliseconds, of its most recent serverLog call. It is
	 * a concurrent map because every request to this controller shares it. Entries older than 12
	 * seconds are purged at the start of each serverLog call.
	 */
	private final Map<String, Long> registeredErrorMap = new ConcurrentHashMap<>();

	@Autowired
	public AgentRestServiceController(final AgentUpdateService updateService,
			final AgentInstructionService instructionService, final AgentReadService readService,
			final RepositoryService repositoryService, final DomainReadService domainReadService,
			final ProjectReadService projectReadService,
			final ActivityLogService agentLogService, final ServerLogger serverActivityLogger,
			final PermissionCheckService permissionCheckService) {
		super();
		this.updateService = updateService;
		this.instructionService = instructionService;
		this.readService = readService;
		this.repositoryService = repositoryService;
		this.domainService = domainReadService;
		this.projectReadService = projectReadService;
		this.agentLogService = agentLogService;
		this.serverActivityLogger = serverActivityLogger;
		this.permissionCheckService = permissionCheckService;
	}

	/**
	 * Parses the body as an AgentStatus, registers it and replies with the same object serialised
	 * back, now carrying the assigned id. It answers 400 for unparseable XML, a body of another
	 * type, or an unknown domain, and 500 for any other rejection code.
	 */
	@RequestMapping(value = "/register", method = RequestMethod.POST)
	public ResponseEntity<String> register(@RequestBody final String body, final HttpServletResponse response,
			final HttpServletRequest request) {
		if (!permissionCheckService.checkPermission(Permission.API_AGENT_REGISTER, null)) {
			throw new ForbiddenException();
		}

		final EObject bodyObject;
		try {
			bodyObject = serialisationHelper.getFromXML(body);
		} catch (InvalidObjectException ex) {
			logger.error("Unable to parse incoming agent registration data: " + body);
			return ResponseEntity.badRequest().body("Expecting an AgentStatus as XML");
		}

		// The XML parsed, but into some other EMF type. This case is reported both to the server
		// activity logger and to the throttled agent log.
		if (!(bodyObject instanceof AgentStatus)) {
			logger.error("Incoming agent registration data was not an AgentStatus: " + body);
			serverActivityLogger.warn(VieNLSResources.getInstance()
					.get("AgentRestServiceController_unrecognisedRegistration", request.getRemoteHost()));
			final String host = request.getRemoteHost();
			// Agent ID unknown in this situation
			serverLog(host, "", LogEvent.Level.WARN,
					"Agent on " + host + " failed to register");
			return ResponseEntity.badRequest().body("Expecting an AgentStatus");
		}

		final AgentStatus registration = (AgentStatus) bodyObject;

		String agentId;
		// Strings.emptyToNull makes an empty id from the agent be passed the same way as an absent
		// one.
		try {
			// register the agent and then try to save it, if it fails
			// for some reason try again but with a null id
			// this is a fallback for some errors when registration
			// is rejected
			agentId = updateService.registerAgent(registration, Strings.emptyToNull(registration.getId()));
		} catch (CommandRejectedException ex) {
			// Only AGENT_ID_ALREADY_REGISTERED falls through to the retry below.
			// DOMAIN_DOES_NOT_EXIST returns 400 naming the first exception parameter, and every
			// other code returns 500.
			if (ex.code != Code.AGENT_ID_ALREADY_REGISTERED) {
				if (ex.code == Code.DOMAIN_DOES_NOT_EXIST) {
					return ResponseEntity.badRequest().body("Domain does not exist with name: " + ex.params.get(0));
				}

				// TODO: More specific HTTP response code and a decent error message
				return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
						.body("Unexpected registration error: " + ex.code);
			}
			// This retry passes a null id. A CommandRejectedException thrown here is not caught
			// and propagates out of the handler.
			agentId = updateService.registerAgent(registration, null);
		}

		// Log that agent was registered
		String host = registration.getHost();
		// The host comes from the registration body rather than from the request's remote host, so
		// throttling for this record is keyed on what the agent reported.
		serverLog(host, agentId, LogEvent.Level.INFO, "Agent registered on " + host);

		// Return what the id is
		registration.setId(agentId);
		// The id is written back before serialising so the agent learns which id it ended up with.
		// After the retry, that id can differ from the one it sent.
		String xml = serialisationHelper.getXML(registration);
		return ResponseEntity.ok(xml);
	}

	/**
	 * The same path id goes to either the agent update or the engine update; the parsed body's
	 * type decides which one is called.
	 */
	@RequestMapping(value = "/status/{id}", method = RequestMethod.POST)
	public ResponseEntity<?> updateStatus(@PathVariable final String id, @RequestBody final String body,
			final HttpServletResponse response, final HttpServletRequest request) {
		if (!permissionCheckService.checkPermission(Permission.API_AGENT_REGISTER, null)) {
			throw new ForbiddenException();
		}

		final EObject bodyObject;
		try {
			bodyObject = serialisationHelper.getFromXML(body);
		} catch (InvalidObjectException ex) {
			logger.error("Unable to parse incoming agent/engine update data: " + body);
			return ResponseEntity.badRequest().body("Expecting an AgentStatus or EngineInstanceStatus as XML");
		}

		if (bodyObject instanceof AgentStatus) {
			logger.debug("REST status update from Agent {}", ((AgentStatus) bodyObject).getId());
			updateService.updateAgent(id, (AgentStatus) bodyObject);
			return ResponseEntity.ok().build();
		}
		if (bodyObject instanceof EngineInstanceStatus) {
			logger.debug("REST status update from Engine {} named {}", ((EngineInstanceStatus) bodyObject).getUuid(),
					((EngineInstanceStatus) bodyObject).getName());
			updateService.updateEngine(id, (EngineInstanceStatus) bodyObject);
			return ResponseEntity.ok().build();
		}

		// Reached when the XML parsed into an EMF type that is neither AgentStatus nor
		// EngineInstanceStatus. That class name is logged to help diagnose the sender.
		logger.error("Incoming agent/engine update was incorrect (" + bodyObject.eClass().getName() + "): " + body);

		final String host = request.getRemoteHost();
		// Agent ID unknown in this situation - i.e. it didn't give us one
		// anyway
		serverLog(host, "", LogEvent.Level.WARN,
				"Agent on " + host + " gave an invalid update");

		return ResponseEntity.badRequest().body("Expecting an AgentStatus or EngineInstanceStatus");
	}

	/**
	 * Returns one AgentStatus per agent known to the read service, wrapped in an
	 * AgentStatusContainer. With no agents, the reply is an empty container with 200.
	 */
	@RequestMapping(value = "/status/", method = RequestMethod.GET)
	public ResponseEntity<String> readAgentStatuses() {
		if (!permissionCheckService.checkPermission(Permission.API_AGENT_QUERY, null)) {
			throw new ForbiddenException();
		}
		logger.trace("Getting Status for all Agents");
		final AgentStatusContainer container = AgentFactory.eINSTANCE.createAgentStatusContainer();
		for (Agent agent : readService.readAgents()) {
			container.getAgentStatuses().add(buildStatus(agent));
		}

		final String xml = serialisationHelper.getXML(container);

		return ResponseEntity.ok(xml);
	}

	@RequestMapping(value = "/status/{id}", method = RequestMethod.GET)
	public ResponseEntity<String> readEngineStatuses(@PathVariable final String id) {
		if (!permissionCheckService.checkPermission(Permission.API_AGENT_QUERY, null)) {
			throw new ForbiddenException();
		}
		logger.trace("Getting Status for Agent: " + id);
		final EngineStatusContainer container = AgentFactory.eINSTANCE.createEngineStatusContainer();
		// An unknown id leaves agent null, so the reply is 200 with an empty EngineStatusContainer
		// rather than 404.
		Agent agent = readService.readAgent(id);

		if (agent != null) {
			for (Engine engine : agent.engines) {
				container.getEngineStatuses().add(buildStatus(engine));
			}
		}

		final String xml = serialisationHelper.getXML(container);

		return ResponseEntity.ok(xml);
	}

	@RequestMapping(value = "/details/", method = RequestMethod.GET, produces = "application/xml")
	public ResponseEntity<String> readAgentDetails() {
		// A null id means no filter, so this returns details for all agents.
		return readAgentDetails(null);
	}

	@RequestMapping(value = "/details/{id}", method = RequestMethod.GET, produces = "application/xml")
	public ResponseEntity<String> readAgentDetails(@PathVariable final String id) {
		if (!permissionCheckService.checkPermission(Permission.API_AGENT_QUERY, null)) {
			throw new ForbiddenException();
		}
		final AgentDetailsResponse response = new AgentDetailsResponse(domainService);
		for (final Agent agent : readService.readAgents()) {
			// A null id matches every agent; otherwise only an agent whose id equals it exactly is
			// added.
			if (id == null || id.equals(agent.id)) {
				response.addAgent(agent);
			}
		}

		// 404 is returned only when a specific id matched nothing. Listing all agents with none
		// registered still returns 200.
		if (id != null && response.isEmpty()) {
			return ResponseEntity.notFound().build();
		}

		try {
			// toXml returns null when the JAXB context could not be built at class load. In that
			// case this sends 200 with no body.
			return ResponseEntity.ok().contentType(MediaType.APPLICATION_XML).body(toXml(response));
		} catch (JAXBException ex) {
			logger.warn(null, ex);
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(ex.getMessage());
		}
	}

	/**
	 * Fetches the instructions queued for the agent and sends them as UTF-8 encoded XML bytes.
	 */
	@RequestMapping(value = "/commands/{id}", method = RequestMethod.GET, produces = "application/xml")
	public ResponseEntity<byte[]> readAgentCommands(@PathVariable final String id) {
		if (!permissionCheckService.checkPermission(Permission.API_AGENT_COMMAND, null)) {
			throw new ForbiddenException();
		}
		final Instruction instruction = instructionService.getAgentInstructions(id);

		String xml = serialisationHelper.getXML(instruction);
		logger.debug("Returning instructions for agent {}: {}", id, xml);

		return createXmlUtf8OkResponse(xml);
	}

	@RequestMapping(value = "/commands/{agentId}/{deploymentId}", method = RequestMethod.GET, produces = "application/xml")
	public ResponseEntity<byte[]> readEngineCommands(@PathVariable("agentId") final String id,
			@PathVariable("deploymentId") final String deploymentId) {
		if (!permissionCheckService.checkPermission(Permission.API_AGENT_COMMAND, null)) {
			throw new ForbiddenException();
		}

		// Only deploymentId selects the instructions; the agent id from the path appears only in
		// the debug log.
		final Instruction instruction = instructionService.getEngineInstructions(deploymentId);

		String xml = serialisationHelper.getXML(instruction);
		logger.debug("Returning instructions for engine {}/{}: {}", new Object[] { id, deploymentId, xml });

		return createXmlUtf8OkResponse(xml);
	}

	/**
	 * Returns the raw bytes the repository holds for filename. An IOException becomes a 500
	 * through ResponseStatusException.
	 */
	@RequestMapping(value = "/resource/{filename}", method = RequestMethod.GET)
	public @ResponseBody byte[] getProject(@PathVariable final String filename) {
		if (!permissionCheckService.checkPermission(Permission.API_AGENT_PROJECTS, null)) {
			throw new ForbiddenException();
		}
		logger.trace("Getting resource with filename: " + filename);
		try {
			return repositoryService.getProjectData(filename);
		} catch (IOException e) {
			logger.error("IOException getting project data", e);
			throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Unable to read project data", e);
		}
	}

	/**
	 * Same as getProject, but reads from the repository's schedule project data.
	 */
	@RequestMapping(value = "/scheduleresource/{filename}", method = RequestMethod.GET)
	public @ResponseBody byte[] getScheduleProject(@PathVariable final String filename) {
		if (!permissionCheckService.checkPermission(Permission.API_AGENT_PROJECTS, null)) {
			throw new ForbiddenException();
		}
		logger.trace("Getting schedule resource with filename: " + filename);
		try {
			return repositoryService.getScheduleProjectData(filename);
		} catch (IOException e) {
			logger.error("IOException getting project data", e);
			throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, "Unable to read project data", e);
		}
	}

	/**
	 * Accepts failure reports. An AgentError marks a deployment as failed and an InstanceError
	 * marks a task as failed; both are answered 202 Accepted, and any other type gets 400.
	 */
	@RequestMapping(value = "/log", method = RequestMethod.POST)
	public ResponseEntity<?> log(@RequestBody final String body, final HttpServletRequest request) {
		if (!permissionCheckService.checkPermission(Permission.API_AGENT_REGISTER, null)) {
			throw new ForbiddenException();
		}
		logger.trace("Log received from Agent/Instance");

		final EObject bodyObject;
		try {
			bodyObject = serialisationHelper.getFromXML(body);
		} catch (InvalidObjectException ex) {
			logger.error("Unable to parse incoming agent/engine log data: {}", body);
			return ResponseEntity.badRequest().body("Expecting an AgentError or InstanceError as XML");
		}

		if (bodyObject instanceof AgentError) {
			updateService.updateDeploymentAsFailed((AgentError) bodyObject);
			return ResponseEntity.accepted().build();
		}
		if (bodyObject instanceof InstanceError) {
			updateService.updateTaskAsFailed((InstanceError) bodyObject);
			return ResponseEntity.accepted().build();
		}

		logger.error("Incoming agent/engine log was incorrect ({}): {}", bodyObject.eClass().getName(), body);

		final String host = request.getRemoteHost();
		// Agent ID unknown in this situation - i.e. it didn't give us one
		// anyway
		serverLog(host, "", LogEvent.Level.WARN,
				"Agent on " + host + " gave an invalid log");
		return ResponseEntity.badRequest().body("Expecting an AgentError or InstanceError as XML");
	}

	/**
	 * To log an agent event to the server log so that an admin knows about it,
	 * but the frequency per host is limited so that we don't get hundreds of
	 * records each minute which will mask any other log records.
	 * 
	 * @param id agent id
	 */
	protected void serverLog(String host, String id, final LogEvent.Level level, final String message) {
		// A null host maps to one fixed label, so all events without a host share a single
		// throttling slot.
		if (host == null) {
			host = "unknown (null)";
		}
		if (id == null) {
			id = "";
		}
		// Purging first lets a host whose last call is more than 12 seconds old be logged again on
		// this call.
		expireRegisteredErrorMap();
		Long lastRecordTime = registeredErrorMap.get(host);
		long timestamp = System.currentTimeMillis();
		if (lastRecordTime == null) {
			agentLogService.log(timestamp, timestamp, level.name(), SourceType.AGENT.name(),
					host, id, message, null);
		}
		// The timestamp is refreshed even when the record was suppressed. For example, a host
		// calling at 0s is logged, at 5s is suppressed, and at 15s is still suppressed because
		// 5+12=17 > 15. At 30s it is logged again. A host that keeps calling more often than every
		// 12 seconds is therefore logged only once.
		registeredErrorMap.put(host, timestamp);
	}

	/**
	 * Remove from the registeredErrorMap any ip addresses that for which error
	 * messages were sent more than 12 seconds ago (so that any retries can consider
	 * the same host again).
	 */
	private void expireRegisteredErrorMap() {
		// Expired keys are gathered first and then removed in a second loop.
		long currentTime = System.currentTimeMillis();
		List<String> toRemove = new LinkedList<>();
		for (String host : registeredErrorMap.keySet()) {
			Long recordedTime = registeredErrorMap.get(host);
			// Another request can remove the entry between reading the key set and this get, so a
			// missing value is skipped.
			if (recordedTime == null) {
				continue;
			}
			long expireTime = recordedTime + TimeUnit.SECONDS.toMillis(12);
			// The comparison is strict, so an entry exactly 12000 ms old survives this pass.
			if (expireTime < currentTime) {
				toRemove.add(host);
			}
		}
		for (String key : toRemove) {
			registeredErrorMap.remove(key);
		}
	}

	/**
	 * Build an AgentStatus object (and associated objects) populated with content
	 * from the given agent.
	 */
	private AgentStatus buildStatus(final Agent agent) {
		// An agent without a host and port yields an otherwise empty AgentStatus, with no id,
		// stats, domains or instances.
		final AgentStatus status = AgentFactory.eINSTANCE.createAgentStatus();

		if (agent.hostAndPort.isPresent()) {
			status.setHost(agent.hostAndPort.get().getHost());
			status.setHttpPort(agent.hostAndPort.get().getPort());

			status.setId(agent.id);
			status.setIdentifierName(agent.identifierName);
			final SystemStats stats = AgentFactory.eINSTANCE.createSystemStats();
			stats.setArchitecture(agent.architecture);
			// Nullable numeric fields are copied only when present; otherwise the status object's
			// defaults are left in place.
			if (agent.freeMemory != null) {
				stats.setFreeMemory(agent.freeMemory);
			}
			if (agent.loadAverage != null) {
				stats.setLoadAverage(agent.loadAverage);
			}
			stats.setOsName(agent.osName);
			stats.setOsVersion(agent.osVersion);
			if (agent.processorCount != null) {
				stats.setProcessors(agent.processorCount);
			}
			status.setSystemStats(stats);
			status.setVersion(agent.version);
			status.getAgentTags().addAll(agent.tags);
			status.getCapabilities().addAll(agent.capabilities);
			status.getConfigurationMetadata().putAll(agent.configurationMetadata);

			// domain/environments mapping
			final Map<String, RegistrationDomain> existing = new HashMap<>();
			for (final AgentRegistration registration : agent.registration) {
				String name;
				if (registration.domainId.isPresent()) {
					Domain domain = domainService.readDomain(registration.domainId.get());
					name = domain == null ? "Unknown" : domain.name;
				} else {
					// no domain id == *
					name = "*";
				}
				final RegistrationDomain dest;
				if (existing.containsKey(name)) {
					dest = existing.get(name);
				} else {
					dest = AgentFactory.eINSTANCE.createRegistrationDomain();
					dest.setName(name);
					existing.put(name, dest);
					status.getDomains().add(dest);
				}

				// A registration without an environment still creates its domain entry, but adds
				// no environment to it.
				if (registration.environmentName.isPresent()) {
					final RegistrationEnvironment envReg = AgentFactory.eINSTANCE.createRegistrationEnvironment();
					envReg.setName(registration.environmentName.get());
					dest.getEnvironments().add(envReg);
				}
			}

			// engine -> instance
			for (final Engine engine : agent.engines) {
				// Each engine becomes an Instance, and its name is also added to instanceNames.
				// Deployed-project details are filled in only when the engine has a deployment.
				final Instance instance = AgentFactory.eINSTANCE.createInstance();
				instance.setName(engine.name);
				if (engine.deployment.isPresent()) {
					// The instance uuid is the deployment id, while the project's uuid and deploy
					// string are both the artifact id.
					instance.setUuid(engine.deployment.get().id);
					final Deployment deployment = engine.deployment.get();
					DeployedProject project = AgentFactory.eINSTANCE.createDeployedProject();
					project.setDedicatedDeployment(deployment.project.dedicated);
					project.setDeployString(deployment.project.artifact.artifactId);
					Domain domain = domainService.readDomain(deployment.project.artifact.domainId);
					project.setDomain(domain == null ? "Unknown" : domain.name);
					project.setEnvironment(deployment.project.artifact.environment);
					project.setStatus(0); // TODO: properly - but where do we get this from?
					project.setUuid(deployment.project.artifact.artifactId);
					Project p = projectReadService.findByArtifactId(deployment.project.artifact.artifactId);
					if (p != null) {
						project.setName(p.name);
					}
					// A missing artifact version becomes an empty string rather than null.
					project.setVersion(deployment.project.artifact.version == null ? "" :
						deployment.project.artifact.version.toDotSeparatedString());
					instance.setDeployedProject(project);
				}
				status.getInstances().add(instance);

				status.getInstanceNames().add(engine.name);
			}
		}

		return status;
	}

	/**
	 * Each stub instance of the engine's deployment becomes a Task. The task gets a name only when
	 * projectReadService finds the stub definition by domain, environment, artifact and definition
	 * id.
	 */
	private EngineInstanceStatus buildStatus(final Engine engine) {
		final EngineInstanceStatus status = AgentFactory.eINSTANCE.createEngineInstanceStatus();

		status.setName(engine.name);
		if (engine.deployment.isPresent()) {
			status.setUuid(engine.deployment.get().id);
			for (final StubInstance instance : engine.deployment.get().stubInstances) {
				final Task task = AgentFactory.eINSTANCE.createTask();
				task.setUuid(instance.stubDefinitionId);
				task.setTaskInstanceId(instance.id);

				final ProjectArtifact artifact = instance.project.artifact;
				final Optional<StubDefinition> definition = projectReadService.findStub(artifact.domainId,
						artifact.environment, artifact.artifactId, instance.stubDefinitionId);
				if (definition.isPresent()) {
					task.setName(definition.get().name);
				}
				status.getTasks().add(task);
			}
		}

		return status;
	}

	private static String toXml(final AgentDetailsResponse message) throws JAXBException {
		// context is null only if static initialisation failed, and then callers receive null
		// instead of XML.
		if (context == null) {
			return null;
		}
		StringWriter sw = new StringWriter();
		// A fresh Marshaller is created on every call because JAXB marshallers are not
		// thread-safe, while the context itself is shared.
		final Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		marshaller.marshal(message, sw);
		return sw.toString();
	}

	/**
	 * Built once when the class loads and shared by all toXml calls.
	 */
	private final static JAXBContext context;

	static {
		JAXBContext cxt = null;
		try {
			// A failure is logged and leaves context null rather than aborting class loading.
			cxt = JAXBContext.newInstance(AgentDetailsResponse.class);
		} catch (Exception ex) {
			logger.error(null, ex);
		}
		context = cxt;
	}

	private static final ResponseEntity<byte[]> createXmlUtf8OkResponse(final String xml) {
		// The body is encoded as UTF-8 bytes so it matches the charset declared by XML_UTF8.
		return ResponseEntity.ok().contentType(XML_UTF8).body(xml.getBytes(StandardCharsets.UTF_8));
	}
}
