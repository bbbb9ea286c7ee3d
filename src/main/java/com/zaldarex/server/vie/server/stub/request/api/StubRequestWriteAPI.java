/*
 * Starts and stops stubs over HTTP by turning an XML start body into a create command and a DELETE
 * into a switch-off update. startStub checks domain, permission, project, environment and
 * definition, then builds a StubConfiguration from the optional agent, engine, header token and
 * configuration parts. It creates the stub and reads it back, and the result decides between an
 * error text and an Instance reply. stopStub first checks that the stub's project belongs to the
 * named domain and then requests the switch-off. Reported states come from the read controller's
 * stateMappings table.
 */
package com.zaldarex.server.vie.server.stub.request.api;

import com.google.common.base.Optional;
import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.rest.Tag;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.alt.AgentReadService;
import com.zaldarex.server.vie.server.ext.DomainReadService;
import com.zaldarex.server.vie.server.nls.VieNLSResources;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.rest.stubs.Agent;
import com.zaldarex.server.vie.server.rest.stubs.AgentAttribute;
import com.zaldarex.server.vie.server.rest.stubs.Configuration;
import com.zaldarex.server.vie.server.rest.stubs.Distribution;
import com.zaldarex.server.vie.server.rest.stubs.Instance;
import com.zaldarex.server.vie.server.rest.stubs.ResponseTime;
import com.zaldarex.server.vie.server.rest.stubs.StartStub;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.StubReadService;
import com.zaldarex.server.vie.server.stub.StubState;
import com.zaldarex.server.vie.server.stub.StubWriteService;
import com.zaldarex.server.vie.server.stub.cmd.CreateStubCommand;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;
import com.zaldarex.server.vie.server.stub.request.StubRequest;
import com.zaldarex.server.vie.server.stub.request.StubRequestReadService;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * This controller provides a REST-based API used to start and stop stubs for a
 * given artifact. This is really a facade over the request-based stub
 * processing provided by the VIE.
 */
@Controller
@RequestMapping(
    produces = MediaType.APPLICATION_XML_VALUE
)
public class StubRequestWriteAPI {

    /**
     * The static logger for this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(StubRequestWriteAPI.class);

    private final DomainReadService domainService;
    private final ProjectReadService projectService;
    private final PermissionCheckService permissionCheckService;
    private final StubWriteService stubWriteService;
    private final StubReadService stubReadService;
    /**
     * Used only after a successful start, to load the request behind the created stub and report
     * the agent id it carries.
     */
    private final StubRequestReadService stubRequestReadService;
    /**
     * Consulted only when a start body names an agent host and supplies no attributes.
     */
    private final AgentReadService agentReadService;

    @Autowired
    public StubRequestWriteAPI(
        DomainReadService domainService,
        ProjectReadService projectService,
        PermissionCheckService permissionCheckService,
        StubWriteService stubWriteService,
        StubReadService stubReadService,
        StubRequestReadService stubRequestReadService,
        AgentReadService agentReadService
    ) {
        this.domainService = domainService;
        this.projectService = projectService;
        this.permissionCheckService = permissionCheckService;
        this.stubWriteService = stubWriteService;
        this.stubReadService = stubReadService;
        this.stubRequestReadService = stubRequestReadService;
        this.agentReadService = agentReadService;
    }

    /**
     * Here an unknown domain, project or definition gives 412, not the 404 the read endpoints use,
     * and missing API_START_STUB permission gives 403 with a localized text body. The path
     * environment must equal the project's own environment after both are normalized by
     * comparableEnvironmentKey.
     */
    @RequestMapping(
        value = "/stubs/{domain}/{environment}/{projectId}/{definitionId}/",
        method = RequestMethod.POST
    )
    @ResponseBody
    public ResponseEntity<?> startStub(
        @RequestHeader(value = "x-secrets-authorization", required = false)
        final String offlineToken,
        final @PathVariable("domain") String domainName,
        final @PathVariable("environment") String environmentName,
        final @PathVariable("projectId") String artifactId,
        final @PathVariable("definitionId") String stubDefinitionId,
        final @RequestBody(required = true) StartStub body)
    {
        final Domain domain = domainService.findDomainByName(domainName);
        if (domain == null)
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        if (!permissionCheckService.checkPermission(
            Permission.API_START_STUB, new DomainId(domain.id))
        )
            return ResponseEntity.status(HttpStatus.FORBIDDEN)
                .body(NLSResources.getInstance().get("forbidden"));

        // Is this project known?
        final Project project = projectService.findByArtifactId(artifactId);
        if (project == null || !project.domainId.equals(domain.id))
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();

        // Is this the appropriate environment?
        if (!Domain.comparableEnvironmentKey(project.environmentName)
            .equals(Domain.comparableEnvironmentKey(environmentName)))
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();

        // Does the specified stub definition exist within this project?
        final StubDefinition definition = project.stubs.get(stubDefinitionId);
        if (definition == null)
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();

        // Start the stub
        final CreateStubCommand.Builder cmd = CreateStubCommand.builder();
        final StubConfiguration.Builder cfg = StubConfiguration.builder();

        // The command takes the domain and environment from the project rather than from the path,
        // and pairs the project's artifact version with its artifact id.
        cmd.alternateVersions(new Stub.StubVersion(
            project.artifact.version,
            project.artifact.artifactId
        ));
        cmd.autoDeleteOnStop(true);
        cmd.domainId(project.domainId);
        cmd.environmentName(project.environmentName);
        cmd.projectId(project.externalProjectId);
        cmd.state(StubState.STARTING);
        cmd.stubDefinitionId(stubDefinitionId);

        // Non-empty attributes take priority, and each attribute value is passed to agentTags; the
        // host is used only when no attributes are given. With neither, no agent tags are set.
        if (body.getAgent() != null) {
            final Agent agent = body.getAgent();

            if (agent.getAttributes() != null
                && !agent.getAttributes().isEmpty()) {

                // Pass each requested attribute value on as agent tags
                for (final AgentAttribute attribute : agent.getAttributes())
                    cfg.agentTags(attribute.value);

            } else if (agent.getHost() != null) {
                // Otherwise use the tags of the first agent on the requested host
                final com.zaldarex.server.vie.server.agent.alt.Agent match = agentReadService.readAgents()
                    .stream()
                    .filter(a -> a.hostAndPort.isPresent() &&
                    a.hostAndPort.get().getHost()
                    .equalsIgnoreCase(agent.getHost()))
                    .findFirst()
                    .orElse(null);

                // The host match ignores case and skips agents without a host and port. The first
                // match in readAgents order supplies its tags, and with no match the configuration
                // gets no agent tags.
                if (match != null) cfg.agentTags(match.tags);
            }
        }

        // Engine JVM options are appended to the configuration's argument list in their given
        // order.
        if (body.getEngine() != null) {
            cfg.dedicatedEngine(body.getEngine().isDedicated());
            for (String option : body.getEngine().getJvmOptions()) {
                cfg.jvmArguments().add(option);
            }
        }

        // A supplied offline token forces a dedicated engine and is passed
        // to it as a JVM argument
        if (StringUtils.isNotBlank(offlineToken)) {
            // This block runs after the engine block, so a non-blank header overrides a body that
            // asked for a shared engine. Its argument is added after any body options; for
            // example, token abc adds -Dserver.offline.token=abc last.
            cfg.dedicatedEngine(true);
            cfg.jvmArguments().add(String.format(
                "-Dserver.offline.token=%s", offlineToken
            ));
        }

        if (body.getConfiguration() != null) {
            final Configuration srcCfg = body.getConfiguration();

            if (srcCfg.getPerformanceOptimisationState() != null) {
                cfg.disablePerformanceOptimisations(srcCfg
                    .getPerformanceOptimisationState()
                    .isOptimisationDisabled()
                );
            }

            if (srcCfg.getTags() != null) {
                for (final Tag input : srcCfg.getTags()) {
                    // Each configuration tag becomes an input tied to the project's artifact
                    // version.
                    cfg.inputs(new StubConfiguration.Input(
                        input.name, input.value, project.artifact.version
                    ));
                }
            }

            if (srcCfg.getLogLevel() != null) {
                // Any level not listed falls through to NONE, while DEFAULT leaves the log level
                // unset on the builder.
                switch (srcCfg.getLogLevel()) {
                    default:
                        cfg.logLevel(StubInstance.LogLevel.NONE);
                        break;
                    case DEBUG:
                        cfg.logLevel(StubInstance.LogLevel.DEBUG);
                        break;
                    case DEFAULT:
                        // Do nothing!
                        break;
                    case NORMAL:
                        cfg.logLevel(StubInstance.LogLevel.NORMAL);
                        break;
                }
            }

            if (srcCfg.getResponseTime() != null) {
                final ResponseTime src = srcCfg.getResponseTime();
                // A response-time element without a distribution is treated as NO_DELAY, so it
                // removes delays rather than keeping the published timing.
                final Distribution distribution =
                    Optional.fromNullable(src.getDistribution())
                        .or(Distribution.NO_DELAY);

                // AS_PUBLISHED leaves the distribution unset. FIXED uses only the minimum, while
                // GAUSSIAN and UNIFORM take the minimum and maximum exactly as given, with no
                // check that one is below the other here.
                switch (distribution) {
                    default:
                    case NO_DELAY:
                        cfg.responseTimeDistribution(
                            StubInstance.ResponseTimeDistribution.noDelay()
                        );
                        break;
                    case AS_PUBLISHED:
                        // Nothing to configure
                        break;
                    case FIXED:
                        cfg.responseTimeDistribution(
                            StubInstance.ResponseTimeDistribution.fixed(
                                src.getMinimum()
                            )
                        );
                        break;
                    case GAUSSIAN:
                        cfg.responseTimeDistribution(
                            StubInstance.ResponseTimeDistribution.gaussian(
                                src.getMinimum(),
                                src.getMaximum()
                            )
                        );
                        break;
                    case UNIFORM:
                        cfg.responseTimeDistribution(
                            StubInstance.ResponseTimeDistribution.uniform(
                                src.getMinimum(),
                                src.getMaximum()
                            )
                        );
                        break;
                }
            }

            if (srcCfg.getWorkerThreadCount() != null) {
                try {
                    // Only counts from 1 to 100 are applied. For example, 0 or 101 is logged at
                    // debug and ignored, as is a count that raises NumberFormatException, and the
                    // start continues without that setting.
                    Integer count = Integer.valueOf(srcCfg.getWorkerThreadCount().getCount());
                    if (count > 0 && count <= 100) {
                        cfg.workerThreadCount(count);
                    } else {
                        logger.debug("Out of bounds configuration supplied for worker thread count: {}", count);
                    }
                } catch (NumberFormatException ex) {
                    logger.debug("Invalid configuration supplied for worker thread count: {}", srcCfg.getWorkerThreadCount().getCount());
                }
            }
        }
        // The configuration is built only after every optional body part has been applied to the
        // builder.
        cmd.configuration(cfg.build());

        final Stub created = stubWriteService.createStub(cmd.build());
        // The created stub is read back by id, and its current state, not the object createStub
        // returned, decides the reply.
        final Stub resolved = stubReadService.readStub(created.id);

        // A missing or BROKEN stub gives a text/plain 412. The message joins the localized
        // could-not-start text for the definition name, a separator, and then either the requested
        // attribute values joined by the localized comma or a no-agents message.
        if (resolved == null || resolved.state == StubState.BROKEN) {
            final VieNLSResources nls = VieNLSResources.getInstance();
            String error = nls.get(
                "StubsRestServiceController_couldNotStartStubOnAnyAgent",
                definition.name
            );

            error += nls.get("StubsRestServiceController_startStubProblemsMessageSeparator");

            final List<AgentAttribute> attributes = body.getAgent() != null
                ? body.getAgent().getAttributes() : null;
            if (attributes != null && !attributes.isEmpty()) {
                error += nls.get(
                    "StubsRestServiceController_notEnoughAgentsWithAttributes",
                    "agent-criteria-unsatisfied",
                    attributes.stream()
                        .map(a -> a.value)
                        .collect(Collectors.joining(
                            nls.get("StubsRestServiceController_comma")
                        ))
                );
            } else {
                error += nls.get(
                    "StubsRestServiceController_noAgentsAvailable",
                    "agent-criteria-unsatisfied"
                );
            }

            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED)
                .contentType(MediaType.TEXT_PLAIN)
                .body(error);
        } else {
            // The request behind the resolved stub supplies the agent id. The location is relative
            // to the definition path, for example instances/42 for stub id 42.
            final StubRequest request = stubRequestReadService.read(
                resolved.requestId
            );

            return ResponseEntity.ok(new Instance(
                resolved.id, StubRequestReadAPI.stateMappings.get(resolved.state),
                "instances/" + resolved.id, request.agentId
            ));
        }
    }

    /**
     * Stopping needs only the domain, environment and instance id; the stub's project is found
     * through the stub's own artifact id. An unknown domain, an environment not in the domain, a
     * missing stub, a stub without an artifact id, or a project outside the domain each give 412.
     * Missing API_STOP_STUB permission gives 403.
     */
    @RequestMapping(
        value = "/stubs/{domain}/{environment}/{projectId}/{definitionId}/instances/{instanceId}",
        method = RequestMethod.DELETE
    )
    public ResponseEntity<?> stopStub(
        final @PathVariable("domain") String domainName,
        final @PathVariable("environment") String environmentName,
        final @PathVariable("instanceId") String stubInstanceId
    ) {
        final Domain domain = domainService.findDomainByName(domainName);
        if (domain == null)
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();

        // The environment is checked only for presence among the domain's environments, using its
        // normalized key, and this check comes before the permission check.
        if (!domain.environments
            .containsKey(Domain.comparableEnvironmentKey(environmentName)))
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();

        if (!permissionCheckService.checkPermission(
            Permission.API_STOP_STUB, new DomainId(domain.id))
        )
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();

        // Does the stub instance belong to a project within this domain?
        final Stub stub = stubReadService.readStub(stubInstanceId);
        if (stub == null || stub.artifactId == null)
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        final Project project = projectService.findByArtifactId(stub.artifactId);
        if (project == null || !project.domainId.equals(domain.id))
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();

        // The switch-off is sent as an update, and the reply is 202 Accepted with no body, so this
        // call does not tell the caller the stub's final state.
        stubWriteService.updateStub(UpdateStubCommand.switchOff(
            stubInstanceId, null
        ));

        return ResponseEntity.accepted().build();
    }
}
