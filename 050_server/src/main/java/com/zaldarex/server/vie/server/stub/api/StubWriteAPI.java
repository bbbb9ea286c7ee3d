/*
 * Exposes HTTP endpoints under /stubs that start, stop, update, clone and delete managed stubs by
 * delegating to StubControlService and StubWriteService. Each CommandRejectedException code is
 * translated into an HTTP status, and for vetoes also an error body. The update endpoint binds its
 * JSON body into StubSaveCommand, whose setters push each supplied setting into an
 * UpdateStubCommand builder as Jackson reads it; the nested update classes only hold parsed
 * sub-objects until StubSaveCommand.setConfiguration reads them. Settings left out of the body, or
 * given as unknown literals, never reach the builder. Clone also resolves a Project per available
 * artifact through ProjectService for its response body.
 */
package com.zaldarex.server.vie.server.stub.api;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.zaldarex.server.container.server.domains.EnvironmentLockedException;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.Project;
import com.zaldarex.server.vie.server.ProjectService;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.api.ApiErrorResponseBody;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubControlService;
import com.zaldarex.server.vie.server.stub.StubWriteService;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;
import com.zaldarex.server.vie.shared.datamodel.WirePassThrough;
import com.zaldarex.server.vie.shared.datamodel.WirePassThroughBehaviour;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

import springfox.documentation.annotations.ApiIgnore;

@Controller
@RequestMapping(value = "/stubs", produces = MediaType.APPLICATION_JSON_VALUE)
@Api(tags = { "stubs" })
public class StubWriteAPI {
    
    // Static so the nested request classes can log unknown literals without an enclosing instance.
    private static final Logger logger = LoggerFactory.getLogger(StubWriteAPI.class);

    private final StubWriteService writeService;
    private final StubControlService controlService;
    private final ProjectService projectService;

    // Spring injects all three services; the parameter order differs from the field order, so ss
    // goes to controlService and sws to writeService.
    @Autowired
    public StubWriteAPI(StubControlService ss, ProjectService ps, StubWriteService sws) {
        this.controlService = ss;
        this.projectService = ps;
        this.writeService = sws;
    }

    // Returns 204 with no body on success; every failure response comes from the
    // CommandRejectedException codes mapped below.
    @PostMapping("/{stubId}/start")
    @ApiOperation(value = "Start a stub", notes = "Start the specified managed stub.")
    public ResponseEntity<?> startStub(@ApiParam("The ID of the managed stub") @PathVariable("stubId") String stubId) {
        try {
            controlService.switchOn(stubId);
            return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
        } catch (CommandRejectedException ex) {
            // An unknown id maps to 404, a jigsaw conflict to 409, a veto to 412 and any other
            // code to 400 carrying the exception message.
            switch (ex.code) {
            case STUB_ID_DOES_NOT_EXIST:
                return ResponseEntity.status(HttpStatus.NOT_FOUND).build();

            case STUB_JIGSAW_CONFLICT:
                return ResponseEntity.status(HttpStatus.CONFLICT).build();

            case COMMAND_VETOED:
                // The first parameter of a vetoed rejection is read as the collection of veto
                // reasons; when it is null the generic veto message below is used.
                @SuppressWarnings("unchecked")
                Collection<VetoReason> vetos = (Collection<VetoReason>) ex.params.get(0);
                if (vetos != null) {
                    // Reasons are tested in a fixed order, so when several are present the first
                    // match wins: a locked environment beats a scenario constraint, which beats
                    // the entitlement and license checks. For example, reasons
                    // {BELONGS_TO_SCENARIO, LICENSE_SERVER_FAULT} yield the scenario message.
                    if (vetos.contains(VetoReason.ENVIRONMENT_LOCKED)) {
                        // Thrown rather than returned, so this case leaves the controller as an
                        // exception instead of a ResponseEntity built here.
                        throw new EnvironmentLockedException();
                    } else if (vetos.contains(VetoReason.BELONGS_TO_SCENARIO)) {
                        ApiErrorResponseBody body = new ApiErrorResponseBody("This stub must be started as part of a scenario");
                        return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
                    } else if (vetos.contains(VetoReason.ENITITLEMENT_LIMIT_REACHED)) {
                        ApiErrorResponseBody body = new ApiErrorResponseBody("No remaining entitlement");
                        return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
                    } else if (vetos.contains(VetoReason.LICENSE_SERVER_FAULT)) {
                        ApiErrorResponseBody body = new ApiErrorResponseBody("Unable to connect to license server");
                        return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
                    }
                }
                // Reached when the reasons are null or contain none of the recognised ones.
                ApiErrorResponseBody body = new ApiErrorResponseBody("Could not start the stub because the command was vetoed");
                return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);

            default:
                return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiErrorResponseBody(ex.getMessage()));
            }
        }
    }

    // Mirrors startStub's status mapping, but only the environment lock and scenario vetoes get
    // specific handling; entitlement and license reasons fall through to the generic stop message.
    @PostMapping("/{stubId}/stop")
    @ApiOperation(value = "Stop a stub", notes = "Stops the specified managed stub.")
    public ResponseEntity<?> stopStub(@PathVariable("stubId") @ApiParam("The ID of the managed stub") String stubId) {
        try {
            controlService.switchOff(stubId);
            return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
        } catch (CommandRejectedException ex) {
            switch (ex.code) {
            case STUB_ID_DOES_NOT_EXIST:
                return ResponseEntity.status(HttpStatus.NOT_FOUND).build();

            case STUB_JIGSAW_CONFLICT:
                return ResponseEntity.status(HttpStatus.CONFLICT).build();

            case COMMAND_VETOED:
                @SuppressWarnings("unchecked")
                Collection<VetoReason> vetos = (Collection<VetoReason>) ex.params.get(0);
                if (vetos != null) {
                    // The environment lock is checked before scenario membership, so it takes
                    // precedence when both are present.
                    if (vetos.contains(VetoReason.ENVIRONMENT_LOCKED)) {
                        throw new EnvironmentLockedException();
                    } else if (vetos.contains(VetoReason.BELONGS_TO_SCENARIO)) {
                        ApiErrorResponseBody body = new ApiErrorResponseBody("This stub must be stopped as part of a scenario");
                        return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
                    }
                }
                ApiErrorResponseBody body = new ApiErrorResponseBody("Could not stop the stub because the command was vetoed");
                return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);

            default:
                return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiErrorResponseBody(ex.getMessage()));
            }
        }
    }

    @PostMapping(value = "/{stubId}/save", consumes = { MediaType.APPLICATION_JSON_VALUE })
    @ApiOperation(value = "Update a stub", notes = "Update the configuration of the specified managed stub.")
    @ApiResponses({
        @ApiResponse(code = 204, message = "Stub updated")
    })
    public ResponseEntity<?> updateStub(@PathVariable("stubId") @ApiParam("The ID of the managed stub") String stubId,
            @RequestBody StubSaveCommand request) {

        // The builder already holds whatever the JSON body set; the path variable is the only
        // source of the stub id, since StubSaveCommand ignores unknown keys and has no setter for
        // an id.
        UpdateStubCommand.Builder cmd = request.command;
        cmd.stubId(stubId);

        try {
            // On success the stub's new revision is sent as the ETag of an empty 204 response.
            Stub updated = writeService.updateStub(cmd.build());
            return ResponseEntity.noContent().eTag(updated.revision).build();
        } catch (CommandRejectedException ex) {
            // Unlike start and stop there is no jigsaw-conflict case, so that code, if raised,
            // falls to the 400 default.
            switch (ex.code) {
            case STUB_ID_DOES_NOT_EXIST:
                return ResponseEntity.status(HttpStatus.NOT_FOUND).build();

            case COMMAND_VETOED:
                @SuppressWarnings("unchecked")
                Collection<VetoReason> vetos = (Collection<VetoReason>) ex.params.get(0);
                // Only the environment lock gets its own handling; every other veto reason, or a
                // null reason collection, gives the generic 412 message.
                if (vetos != null && vetos.contains(VetoReason.ENVIRONMENT_LOCKED)) {
                    throw new EnvironmentLockedException();
                }
                ApiErrorResponseBody body = new ApiErrorResponseBody("Could not update the stub because the command was vetoed");
                return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);

            default:
                return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiErrorResponseBody(ex.getMessage()));
            }
        }
    }

    @PostMapping(value = "/{stubId}/clone", consumes = { MediaType.APPLICATION_JSON_VALUE })
    @ApiIgnore
    public ResponseEntity<?> cloneStub(@PathVariable("stubId") String stubId) {
        try {
            // The clone's id, not the source stubId, is used for the Location header and the
            // response body.
            Stub clone = writeService.cloneStub(stubId);

            // Built as a path from the server root; for example, a clone with id abc gives a
            // Location of /stubs/api/abc/.
            URI uri = URI.create("/stubs/api/" + clone.id + '/');

            // Keyed by artifact id, so versions sharing an artifact trigger repeated lookups but
            // leave a single entry.
            Map<String, Project> projectsByArtifact = new HashMap<String, Project>();
            for (Stub.StubVersion version : clone.availableVersions) {
                // Whatever getProjectByArtifactId returns, including null, is stored as it is for
                // StubResponseBody.
                Project project = projectService.getProjectByArtifactId(version.artifactId);
                projectsByArtifact.put(version.artifactId, project);
            }

            return ResponseEntity.created(uri).body(new StubResponseBody(clone, projectsByArtifact));
        } catch (CommandRejectedException ex) {
            // Both rejection branches answer 400; only the body message tells an unknown stub
            // apart from any other rejection code.
            if (ex.code == CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST) {
                return ResponseEntity.badRequest().body(new ApiErrorResponseBody("Unknown stub"));
            }

            return ResponseEntity.badRequest().body(new ApiErrorResponseBody("Unknown error"));
        }
    }

    // The trailing slash is part of the mapped path.
    @DeleteMapping(value = "/{stubId}/")
    @ApiOperation(value = "Delete a stub", notes = "Delete the configuration of the specified managed stub; the underlying definition will still remain as part of its project.")
    public ResponseEntity<?> deleteStub(@PathVariable("stubId") @ApiParam("The ID of the managed stub") String stubId) {
        try {
            writeService.deleteStub(stubId);
            return ResponseEntity.noContent().build();
        } catch (CommandRejectedException ex) {
            // A veto answers 412 with no body here, without inspecting the veto reasons as the
            // other endpoints do.
            switch (ex.code) {
            case STUB_ID_DOES_NOT_EXIST:
                return ResponseEntity.status(HttpStatus.NOT_FOUND).build();

            case COMMAND_VETOED:
                return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();

            default:
                return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiErrorResponseBody(ex.getMessage()));
            }
        }
    }

    // Accumulates an update request while Jackson deserialises the body: each annotated setter
    // forwards into a builder created with the object, and updateStub reads that builder through
    // the command field. Unknown keys are ignored rather than failing the request.
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StubSaveCommand {

        /**
         * One builder per request object; updateStub adds the stub id and calls build, so this
         * class never builds it itself.
         */
        private final UpdateStubCommand.Builder command = UpdateStubCommand.builder();

        @JsonSetter("name")
        public void setName(String name) {
            // Forwarded unconditionally, so an explicit null name reaches the builder as null.
            command.name(name);
        }

        @ApiModelProperty(value = "dot separated numbers", example = "1.2")
        @JsonSetter("version")
        public void setVersion(String literal) {
            // A null literal leaves the version out of the command entirely.
            if (literal == null) {
                return;
            }

            // Version.from signals an unparsable literal with null; "1.2" parses, while any
            // literal it rejects raises the exception below during deserialisation, before
            // updateStub is reached.
            Version version = Version.from(literal);
            if (version == null) {
                throw new IllegalArgumentException("Invalid version number : " + literal);
            }

            command.version(version);
        }

        @JsonSetter("configuration")
        public void setConfiguration(ConfigurationUpdate cfg) {
            // A missing configuration object leaves every configuration setting out of the
            // command.
            if (cfg == null) {
                return;
            }

            // Null when the key was absent or held an unrecognised literal, as decided in
            // setLogLeve.
            if (cfg.logLevel != null) {
                command.logLevel(cfg.logLevel);
            }

            if (cfg.inputTags != null) {
                // Each tag becomes a value-only input update keyed by its name; a name repeated in
                // the list is passed to the builder once per occurrence.
                for (InputTagUpdate update : cfg.inputTags) {
                    command.inputsToUpdate(update.name, UpdateStubCommand.InputUpdate.valueOnly(update.value));
                }
            }

            if (cfg.agentTags != null) {
                if (cfg.agentTags.selected != null) {
                    // An explicit list, including an empty one, is forwarded; a null selected list
                    // is skipped.
                    command.agentTags(cfg.agentTags.selected);
                }
            }

            if (cfg.responseTimeDistribution != null) {
                // The distribution is sent only when the type parsed; value, min and max are 0
                // when absent. For example {"type":"fixed","value":200} gives FIXED with value
                // 200, min 0 and max 0, whereas an unknown type drops the whole distribution.
                if (cfg.responseTimeDistribution.type != null) {
                    StubInstance.ResponseTimeDistribution.Builder rtd = StubInstance.ResponseTimeDistribution
                            .builder();
                    rtd.distributionType(cfg.responseTimeDistribution.type);
                    rtd.value(cfg.responseTimeDistribution.value);
                    rtd.min(cfg.responseTimeDistribution.min);
                    rtd.max(cfg.responseTimeDistribution.max);
                    command.responseTimeDistribution(rtd.build());
                }
            }

            if (cfg.disablePerformanceOptimisations != null) {
                // Already inverted by setOptimiseForPerformance, so optimize_for_performance true
                // arrives here as false.
                command.disablePerformanceOptimisations(cfg.disablePerformanceOptimisations);
            }

            if (cfg.workerThreadCount != null) {
                command.workerThreadCount(cfg.workerThreadCount);
            }

            // dedicated and jvm_options are forwarded independently, so either can be sent without
            // the other.
            if (cfg.dedicatedEngine != null) {
                if (cfg.dedicatedEngine.dedicated != null) {
                    command.dedicatedEngine(cfg.dedicatedEngine.dedicated);
                }
                if (cfg.dedicatedEngine.jvmOptions != null) {
                    // setJvmOptions turns an explicit null into an empty list, so this branch is
                    // skipped only when jvm_options was absent.
                    command.jvmArguments(cfg.dedicatedEngine.jvmOptions);
                }
            }

            if (cfg.passthrough != null) {
                for (PassthroughUpdate update : cfg.passthrough) {
                    // Entries lacking an id or a recognised behaviour are skipped silently; an
                    // unknown behaviour literal has already been logged and left null by
                    // PassthroughUpdate.behaviour.
                    if (update.uuid == null || update.behaviour == null) {
                        continue;
                    }

                    // Each entry becomes a wire event carrying only its uuid and its pass-through
                    // settings.
                    WireEvent event = new WireEvent();
                    event.setUuid(update.uuid);

                    WirePassThrough pt = new WirePassThrough();
                    pt.setType(update.behaviour);
                    // Starts from an empty property map so only supplied values become properties.
                    pt.setProperties(new java.util.HashMap<>());
                    if (update.delayPeriod != null) {
                        // Numbers are stored as strings; a delayPeriod of 500 becomes the property
                        // value "500".
                        pt.getProperties().setProperty("delayPeriod", String.valueOf(update.delayPeriod));
                    }
                    if (update.http != null) {
                        if (update.http.reasonPhrase != null) {
                            pt.getProperties().setProperty("statusText", update.http.reasonPhrase);
                        }
                        if (update.http.statusCode != null) {
                            // The HTTP status goes under errorCode and the reason phrase under
                            // statusText; a status of 503 becomes errorCode "503".
                            pt.getProperties().setProperty("errorCode", String.valueOf(update.http.statusCode));
                        }
                    }
                    // The http, wmis and cics blocks are each applied when present; nothing here
                    // restricts an entry to only one of them.
                    if (update.wmis != null) {
                        if (update.wmis.exceptionClass != null) {
                            pt.getProperties().setProperty("exceptionClass", update.wmis.exceptionClass);
                        }
                        if (update.wmis.exceptionMessage != null) {
                            pt.getProperties().setProperty("exceptionMessage", update.wmis.exceptionMessage);
                        }
                    }

                    if (update.cics != null) {
                        if (update.cics.abendCode != null) {
                            pt.getProperties().setProperty("abendCode", update.cics.abendCode);
                        }
                        if (update.cics.rc != null) {
                            // The CICS rc is stored under the property name cicsRC.
                            pt.getProperties().setProperty("cicsRC", update.cics.rc);
                        }
                    }

                    event.setPassThrough(pt);
                    // Each accepted entry is added to the builder as a separate pass-through
                    // update.
                    command.passthroughEventsToUpdate(event);
                }
            }
        }

    }

    // Holds the parsed configuration object until StubSaveCommand.setConfiguration reads its
    // fields; values arrive through the named setters, and a null field means the key was absent
    // or its value unusable.
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ConfigurationUpdate {

        @JsonIgnore
        private DedicatedEngineUpdate dedicatedEngine;
        @JsonIgnore
        private Boolean disablePerformanceOptimisations;
        @JsonIgnore
        private Integer workerThreadCount;

        @JsonIgnore
        private StubInstance.LogLevel logLevel;
        @JsonIgnore
        private ResponseTimeUpdate responseTimeDistribution;
        @JsonIgnore
        private AgentTagsUpdate agentTags;
        @JsonIgnore
        private Collection<InputTagUpdate> inputTags;
        @JsonIgnore
        private Collection<PassthroughUpdate> passthrough;

        /**
         * Maps the wire literals to LogLevel; an unknown literal only logs a warning and leaves
         * logLevel null, so the update skips the log level.
         */
        @JsonSetter("logging_level")
        @ApiModelProperty(allowableValues="none,normal,debug")
        public void setLogLeve(String literal) {
            if (literal == null) {
                return;
            }

            switch (literal) {
            case "none":
                this.logLevel = StubInstance.LogLevel.NONE;
                break;
            case "normal":
                this.logLevel = StubInstance.LogLevel.NORMAL;
                break;
            case "debug":
                this.logLevel = StubInstance.LogLevel.DEBUG;
                break;
            default:
                logger.warn("Unknown log level: {}", literal);
            }
        }

        /**
         * Takes a primitive, so once the key is present workerThreadCount is non-null and is
         * forwarded by setConfiguration.
         */
        @JsonSetter("worker_thread_count")
        public void setWorkerThreadCount(int count) {
            this.workerThreadCount = count;
        }

        @JsonSetter("optimize_for_performance")
        public void setOptimiseForPerformance(boolean optimise) {
            // Inverts the flag because the wire asks whether to optimise while the command asks
            // whether to disable optimisation: true gives false and false gives true.
            this.disablePerformanceOptimisations = !optimise;
        }

        @JsonSetter("dedicated_engine")
        public void setDedicatedEngine(DedicatedEngineUpdate dedicatedEngine) {
            this.dedicatedEngine = dedicatedEngine;
        }

        @JsonSetter("response_time")
        public void setResponseTime(ResponseTimeUpdate responseTimeUpdate) {
            this.responseTimeDistribution = responseTimeUpdate;
        }

        @JsonSetter("agent_tags")
        public void setTags(AgentTagsUpdate agentTags) {
            this.agentTags = agentTags;
        }

        @JsonSetter("input_tags")
        public void setInputs(Collection<InputTagUpdate> inputs) {
            this.inputTags = inputs;
        }

        @JsonSetter("passthrough")
        public void setPassthrough(Collection<PassthroughUpdate> passthrough) {
            this.passthrough = passthrough;
        }
    }

    // Parsed dedicated_engine object; either field stays null when its key is absent.
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DedicatedEngineUpdate {

        @JsonIgnore
        private Boolean dedicated;

        @JsonIgnore
        private Collection<String> jvmOptions;

        @JsonSetter("jvm_options")
        public void setJvmOptions(Collection<String> jvmOptions) {
            // An explicit null becomes an empty list so setConfiguration still forwards jvm
            // options; only an absent key leaves the field null.
            if (jvmOptions == null) {
                this.jvmOptions = Collections.emptyList();
            } else {
                this.jvmOptions = jvmOptions;
            }
        }

        @JsonSetter("dedicated")
        public void setDedicated(Boolean dedicated) {
            this.dedicated = dedicated;
        }
    }

    // type stays null unless a known literal arrives, and a null type makes setConfiguration
    // ignore value, min and max as well.
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResponseTimeUpdate {

        @JsonIgnore
        private StubInstance.ResponseTimeDistribution.DistributionType type;

        /**
         * Primitive, so an absent value, min or max is 0 when the distribution is built.
         */
        @JsonIgnore
        private int value;

        @JsonIgnore
        private int min;

        @JsonIgnore
        private int max;

        @JsonSetter("type")
        @ApiModelProperty(allowableValues="none,fixed,gaussian,uniform")
        public void setType(String literal) {
            // A null literal keeps any type already set on this object.
            if (literal == null) {
                return;
            }

            // The wire literal none maps to NO_DELAY and the other three map to the constant of
            // matching name; anything else logs a warning and leaves type unset.
            switch (literal) {
            case "none":
                this.type = StubInstance.ResponseTimeDistribution.DistributionType.NO_DELAY;
                break;
            case "fixed":
                this.type = StubInstance.ResponseTimeDistribution.DistributionType.FIXED;
                break;
            case "gaussian":
                this.type = StubInstance.ResponseTimeDistribution.DistributionType.GAUSSIAN;
                break;
            case "uniform":
                this.type = StubInstance.ResponseTimeDistribution.DistributionType.UNIFORM;
                break;
            default:
                logger.warn("Unknown distribution type: {}", literal);
            }
        }

        @JsonSetter("value")
        public void setValue(int count) {
            this.value = count;
        }

        @JsonSetter("min")
        public void setMin(int count) {
            this.min = count;
        }

        @JsonSetter("max")
        public void setMax(int count) {
            this.max = count;
        }
    }

    // One input tag; name and value stay null when absent and are forwarded as they are.
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InputTagUpdate {

        @JsonIgnore
        private String name;

        @JsonIgnore
        private String value;

        @JsonSetter("name")
        public void setName(String name) {
            this.name = name;
        }

        @JsonSetter("value")
        public void setValue(String value) {
            this.value = value;
        }
    }

    // Wraps the selected agent tag list; a null selected list makes setConfiguration skip agent
    // tags.
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AgentTagsUpdate {

        @JsonIgnore
        private Collection<String> selected;

        @JsonSetter("selected")
        public void setSelected(Collection<String> selected) {
            this.selected = selected;
        }

    }

    // One pass-through entry; whichever protocol blocks are present, http, cics or wmis, are
    // copied into string properties by setConfiguration.
    @ApiModel(description="The passthrough settings, depending on which stub is being updated use one of the http, cics or wmis elements.")
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PassthroughUpdate {

        /**
         * Required: an entry without a uuid is skipped.
         */
        @JsonIgnore
        private String uuid;

        @JsonIgnore
        private WirePassThroughBehaviour behaviour;

        @JsonIgnore
        private Integer delayPeriod;

        @JsonIgnore
        private HTTPUpdate http;

        @JsonIgnore
        private CICSUpdate cics;

        @JsonIgnore
        private WMISUpdate wmis;

        @ApiModelProperty(position=1)
        @JsonSetter("uuid")
        public void uuid(String uuid) {
            this.uuid = uuid;
        }

        @ApiModelProperty(position=2)
        @JsonSetter("behaviour")
        public void behaviour(String literal) {
            // A null literal leaves behaviour null, which also causes the entry to be skipped.
            if (literal == null) {
                return;
            }

            // Looks the literal up in the inverse of StubDetailResponseBody's behaviour mapping,
            // so the accepted literals are exactly the values that mapping holds; anything else
            // yields null.
            behaviour = StubDetailResponseBody.passthroughBehaviours.inverse().get(literal);
            if (behaviour == null) {
                logger.warn("Unknown behaviour type: {}", literal);
            }
        }

        @ApiModelProperty(position=3)
        @JsonSetter("delayPeriod")
        public void delayPeriod(Integer delayPeriod) {
            this.delayPeriod = delayPeriod;
        }

        @ApiModelProperty(position=4)
        @JsonSetter("http")
        public void http(HTTPUpdate http) {
            this.http = http;
        }

        @ApiModelProperty(position=5)
        @JsonSetter("cics")
        public void cics(CICSUpdate cics) {
            this.cics = cics;
        }

        @ApiModelProperty(position=6)
        @JsonSetter("wmis")
        public void http(WMISUpdate wmis) {
            this.wmis = wmis;
        }

    }

    // Status code and reason phrase, copied to the errorCode and statusText properties.
    @ApiModel
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class HTTPUpdate {

        @JsonIgnore
        private Integer statusCode;

        @JsonIgnore
        private String reasonPhrase;

        @JsonSetter("statusCode")
        public void statusCode(Integer statusCode) {
            this.statusCode = statusCode;
        }

        @JsonSetter("reasonPhrase")
        public void reasonPhrase(String reasonPhrase) {
            this.reasonPhrase = reasonPhrase;
        }

    }

    // CICS return code and abend code, copied to the cicsRC and abendCode properties.
    @ApiModel
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CICSUpdate {

        @JsonIgnore
        private String rc;

        @JsonIgnore
        private String abendCode;

        @JsonSetter("rc")
        public void rc(String rc) {
            this.rc = rc;
        }

        @JsonSetter("abendCode")
        public void abendCode(String abendCode) {
            this.abendCode = abendCode;
        }

    }

    // Exception class and message, copied to properties of the same names.
    @ApiModel
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class WMISUpdate {

        @JsonIgnore
        private String exceptionClass;

        @JsonIgnore
        private String exceptionMessage;

        @JsonSetter("exceptionClass")
        public void exceptionClass(String exceptionClass) {
            this.exceptionClass = exceptionClass;
        }

        @JsonSetter("exceptionMessage")
        public void exceptionMessage(String exceptionMessage) {
            this.exceptionMessage = exceptionMessage;
        }

    }

}
