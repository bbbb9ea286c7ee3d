/*
 * Exposes HTTP write operations on managed stubs. Starting and stopping go through the control
 * service, while updating, cloning and deleting go through the write service. Each handler calls
 * one service method and turns a CommandRejectedException into a status by its code; vetoes are
 * inspected for their reasons, and an environment-lock veto is rethrown as
 * EnvironmentLockedException instead of being answered. For updates, Jackson builds a
 * StubSaveCommand from the JSON body, whose setters feed an UpdateStubCommand builder as each key
 * is read, while the nested DTOs hold configuration parts until setConfiguration translates them.
 * Clone responses also pair the copy with the project found for each of its versions' artifacts.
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

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = "/stubs", produces = "application/json")
@Tag(name = "stubs")
public class StubWriteAPI {
  /**
   * Static, so the nested DTO classes below can log unknown literals without an instance of the
   * controller.
   */
  private static final Logger logger = LoggerFactory.getLogger(StubWriteAPI.class);
  /**
   * Used by updateStub, cloneStub and deleteStub.
   */
  private final StubWriteService writeService;
  /**
   * Used only by startStub and stopStub; the constructor receives it under the name stubService.
   */
  private final StubControlService controlService;
  /**
   * Consulted only by cloneStub, to resolve the project behind each version's artifact.
   */
  private final ProjectService projectService;

  @Autowired
  public StubWriteAPI(
      final StubControlService stubService,
      final ProjectService projectService,
      final StubWriteService stubWriteService) {
    this.controlService = stubService;
    this.projectService = projectService;
    this.writeService = stubWriteService;
  }

  /**
   * Success gives 204 with no body. On rejection, a missing id gives 404 and a jigsaw conflict
   * gives 409. Any code other than those and a veto gives 400 carrying the exception message.
   */
  @PostMapping(value = "/{stubId}/start")
  @Operation(summary = "Start a stub", description = "Start the specified managed stub.")
  public ResponseEntity<?> startStub(
      @Parameter(description = "The ID of the managed stub") @PathVariable("stubId") final String stubId) {
    try {
      controlService.switchOn(stubId);
      return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
    } catch (CommandRejectedException ex) {
      switch (ex.code) {
      case STUB_ID_DOES_NOT_EXIST:
        return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
      case STUB_JIGSAW_CONFLICT:
        return ResponseEntity.status(HttpStatus.CONFLICT).build();
      case COMMAND_VETOED:
        // For a veto, the first parameter is read as the collection of reasons. A null collection
        // skips the specific checks and falls through to the generic 412 message below.
        @SuppressWarnings("unchecked")
        final Collection<VetoReason> vetos = (Collection<VetoReason>) ex.params.get(0);
        if (vetos != null) {
          // The lock check comes first, so it wins over every other reason: with reasons
          // {BELONGS_TO_SCENARIO, ENVIRONMENT_LOCKED}, the exception is thrown rather than a 412
          // returned. Being thrown, it leaves this method, and its status is decided by whatever
          // handles that exception.
          if (vetos.contains(VetoReason.ENVIRONMENT_LOCKED)) {
            throw new EnvironmentLockedException();
          }
          // The remaining reasons are tested in a fixed order, and the first one present picks the
          // message; all of them give 412.
          if (vetos.contains(VetoReason.BELONGS_TO_SCENARIO)) {
            final ApiErrorResponseBody body = new ApiErrorResponseBody(
                "This stub must be started as part of a scenario");
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
          }
          if (vetos.contains(VetoReason.ENITITLEMENT_LIMIT_REACHED)) {
            final ApiErrorResponseBody body = new ApiErrorResponseBody("No remaining entitlement");
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
          }
          if (vetos.contains(VetoReason.LICENSE_SERVER_FAULT)) {
            final ApiErrorResponseBody body = new ApiErrorResponseBody("Unable to connect to license server");
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
          }
        }
        // Reached for a null reason collection, or for one holding none of the four reasons
        // checked above.
        final String message = "Could not start the stub because the command was vetoed";
        final ApiErrorResponseBody body = new ApiErrorResponseBody(message);
        return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
      default: {
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiErrorResponseBody(ex.getMessage()));
      }
      }
    }
  }

  /**
   * Mirrors startStub but calls switchOff, and only the lock and scenario reasons get their own
   * handling. Any other veto reason, such as an entitlement limit, gets the generic stop message.
   */
  @PostMapping(value = "/{stubId}/stop")
  @Operation(summary = "Stop a stub", description = "Stops the specified managed stub.")
  public ResponseEntity<?> stopStub(@PathVariable("stubId") @Parameter(description = "The ID of the managed stub") final String stubId) {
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
        final Collection<VetoReason> vetos = (Collection<VetoReason>) ex.params.get(0);
        if (vetos != null) {
          if (vetos.contains(VetoReason.ENVIRONMENT_LOCKED)) {
            throw new EnvironmentLockedException();
          }
          if (vetos.contains(VetoReason.BELONGS_TO_SCENARIO)) {
            final ApiErrorResponseBody body = new ApiErrorResponseBody(
                "This stub must be stopped as part of a scenario");
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
          }
        }
        final String message = "Could not stop the stub because the command was vetoed";
        final ApiErrorResponseBody body = new ApiErrorResponseBody(message);
        return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
      default: {
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiErrorResponseBody(ex.getMessage()));
      }
      }
    }
  }

  /**
   * The body has already been bound into request.command by the time this runs. The stub id comes
   * only from the path, since StubSaveCommand has no setter for it, and it must be set before
   * build().
   */
  @PostMapping(value = "/{stubId}/save", consumes = "application/json")
  @Operation(summary = "Update a stub", description = "Update the configuration of the specified managed stub.")
  @ApiResponse(responseCode = "204", description = "Stub updated")
  public ResponseEntity<?> updateStub(
      @PathVariable("stubId") @Parameter(description = "The ID of the managed stub") final String stubId,
      @RequestBody final StubSaveCommand request) {
    final UpdateStubCommand.Builder cmd = request.command;
    cmd.stubId(stubId);
    try {
      final Stub updated = writeService.updateStub(cmd.build());
      // The returned stub's revision becomes the ETag of the 204, so a client learns the new
      // revision without a response body.
      return ResponseEntity.noContent().eTag(updated.revision).build();
    } catch (CommandRejectedException ex) {
      switch (ex.code) {
      case STUB_ID_DOES_NOT_EXIST:
        return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
      case COMMAND_VETOED:
        // Unlike in startStub, only the lock reason is singled out; every other veto, including a
        // null reason collection, gives the generic 412.
        @SuppressWarnings("unchecked")
        final Collection<VetoReason> vetos = (Collection<VetoReason>) ex.params.get(0);
        if (vetos != null && vetos.contains(VetoReason.ENVIRONMENT_LOCKED)) {
          throw new EnvironmentLockedException();
        }
        final String message = "Could not stop the stub because the command was vetoed";
        final ApiErrorResponseBody body = new ApiErrorResponseBody(message);
        return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
      default: {
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiErrorResponseBody(ex.getMessage()));
      }
      }
    }
  }

  @PostMapping(value = "/{stubId}/clone", consumes = "application/json")
  @Hidden
  public ResponseEntity<?> cloneStub(@PathVariable("stubId") String stubId) {
    try {
      final Stub clone = writeService.cloneStub(stubId);
      // The Location header points at /stubs/api/{newId}/; for example, a clone with id abc gives
      // /stubs/api/abc/.
      final URI uri = URI.create("/stubs/api/" + clone.id + "/");
      // One lookup per available version. Versions sharing an artifact id look it up again and
      // overwrite the same key, so the map ends with one project per distinct artifact.
      final Map<String, Project> projectsByArtifact = new HashMap<>();
      for (final Stub.StubVersion version : clone.availableVersions) {
        final Project project = projectService.getProjectByArtifactId(version.artifactId);
        projectsByArtifact.put(version.artifactId, project);
      }
      return ResponseEntity.created(uri).body(new StubResponseBody(clone, projectsByArtifact));
    } catch (CommandRejectedException ex) {
      // Every rejection is answered with 400 here, vetoes included; only a missing source stub
      // gets its own message.
      if (ex.code == CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST) {
        return ResponseEntity.badRequest().body(new ApiErrorResponseBody("Unknown stub"));
      } else {
        return ResponseEntity.badRequest().body(new ApiErrorResponseBody("Unknown error"));
      }
    }
  }

  /**
   * A veto gives 412 with no body, and no veto reasons are inspected, so an environment lock is
   * not rethrown here as it is by the other handlers.
   */
  @DeleteMapping(value = "/{stubId}/")
  @Operation(summary = "Delete a stub", description = "Delete the configuration of the specified managed stub; the underlying definition will still remain as part of its project.")
  public ResponseEntity<?> deleteStub(
      @PathVariable("stubId") @Parameter(description = "The ID of the managed stub") final String stubId) {
    try {
      writeService.deleteStub(stubId);
      return ResponseEntity.noContent().build();
    } catch (CommandRejectedException ex) {
      switch (ex.code) {
      case STUB_ID_DOES_NOT_EXIST:
        return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
      case COMMAND_VETOED:
        return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
      default: {
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ApiErrorResponseBody(ex.getMessage()));
      }
      }
    }
  }

  /**
   * Jackson creates it through the no-argument constructor and then calls a setter for each key
   * present, so the builder gathers only what the client sent; keys with no setter are ignored.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class StubSaveCommand {
    /**
     * Read directly by updateStub, which Java allows because this class is nested in StubWriteAPI.
     */
    private final UpdateStubCommand.Builder command;

    public StubSaveCommand() {
      command = UpdateStubCommand.builder();
    }

    @JsonSetter("name")
    public void setName(final String name) {
      command.name(name);
    }

    @JsonSetter("version")
    @Schema(description = "dot separated numbers", example = "1.2")
    public void setVersion(final String literal) {
      // A null or absent version leaves the builder's version untouched.
      if (literal == null) {
        return;
      }
      final Version version = Version.from(literal);
      // Version.from signals an unparsable literal by returning null. The exception thrown here
      // surfaces while the body is bound, before updateStub runs.
      if (version == null) {
        throw new IllegalArgumentException("Invalid version number : " + literal);
      }
      command.version(version);
    }

    /**
     * Translates the bound ConfigurationUpdate into builder calls. Each part is passed on only
     * when non-null, so an omitted part adds nothing to the command.
     */
    @JsonSetter("configuration")
    public void setConfiguration(final ConfigurationUpdate cfg) {
      if (cfg == null) {
        return;
      }
      if (cfg.logLevel != null) {
        command.logLevel(cfg.logLevel);
      }
      if (cfg.inputTags != null) {
        // Each input tag becomes a value-only update keyed by its name, with one inputsToUpdate
        // call per entry in list order.
        for (final InputTagUpdate update : cfg.inputTags) {
          command.inputsToUpdate(update.name, UpdateStubCommand.InputUpdate.valueOnly(update.value));
        }
      }
      if (cfg.agentTags != null) {
        if (cfg.agentTags.selected != null) {
          command.agentTags(cfg.agentTags.selected);
        }
      }
      if (cfg.responseTimeDistribution != null) {
        // A distribution is built only when its type resolved; after an unknown literal the type
        // is null, so value, min and max are discarded too. Absent numbers arrive as 0:
        // {"type":"fixed","value":200} builds FIXED with value 200, min 0 and max 0.
        if (cfg.responseTimeDistribution.type != null) {
          final StubInstance.ResponseTimeDistribution.Builder rtd = StubInstance.ResponseTimeDistribution.builder();
          rtd.distributionType(cfg.responseTimeDistribution.type);
          rtd.value(cfg.responseTimeDistribution.value);
          rtd.min(cfg.responseTimeDistribution.min);
          rtd.max(cfg.responseTimeDistribution.max);
          command.responseTimeDistribution(rtd.build());
        }
      }

      // Holds the inverse of the client's optimize_for_performance flag, already flipped when
      // bound.
      if (cfg.disablePerformanceOptimisations != null) {
        command.disablePerformanceOptimisations(cfg.disablePerformanceOptimisations);
      }
      if (cfg.workerThreadCount != null) {
        command.workerThreadCount(cfg.workerThreadCount);
      }
      if (cfg.dedicatedEngine != null) {
        if (cfg.dedicatedEngine.dedicated != null) {
          command.dedicatedEngine(cfg.dedicatedEngine.dedicated);
        }
        // An explicit JSON null for jvm_options was turned into an empty list, so it is passed on
        // here; only an absent key is skipped.
        if (cfg.dedicatedEngine.jvmOptions != null) {
          command.jvmArguments(cfg.dedicatedEngine.jvmOptions);
        }
      }
      if (cfg.passthrough != null) {
        for (final PassthroughUpdate update : cfg.passthrough) {
          // An entry lacking a uuid, or whose behaviour literal was unknown and so left null, is
          // dropped without notice.
          if (update.uuid != null && update.behaviour != null) {
            final WireEvent event = new WireEvent();
            event.setUuid(update.uuid);
            final WirePassThrough pt = new WirePassThrough();
            pt.setType(update.behaviour);
            // A fresh property map per entry means only the keys supplied for this entry are sent.
            // For example, delayPeriod 500 with http statusCode 503 and reasonPhrase Busy yields
            // delayPeriod=500, errorCode=503 and statusText=Busy.
            pt.setProperties(new HashMap<>());
            if (update.delayPeriod != null) {
              pt.getProperties().setProperty("delayPeriod", String.valueOf(update.delayPeriod));
            }
            if (update.http != null) {
              if (update.http.reasonPhrase != null) {
                pt.getProperties().setProperty("statusText", update.http.reasonPhrase);
              }
              if (update.http.statusCode != null) {
                pt.getProperties().setProperty("errorCode", String.valueOf(update.http.statusCode));
              }
            }
            // The http, wmis and cics blocks are each copied if present; nothing here limits an
            // entry to one of them.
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
                pt.getProperties().setProperty("cicsRC", update.cics.rc);
              }
            }
            event.setPassThrough(pt);
            command.passthroughEventsToUpdate(event);
          }
        }
      }
    }
  }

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
    private StubWriteAPI.ResponseTimeUpdate responseTimeDistribution;
    @JsonIgnore
    private AgentTagsUpdate agentTags;
    @JsonIgnore
    private Collection<InputTagUpdate> inputTags;
    @JsonIgnore
    private Collection<PassthroughUpdate> passthrough;

    /**
     * Maps the lowercase literal onto a log level; matching is case-sensitive, so "Debug" is
     * rejected. Any other text logs a warning and leaves the level null, so no level is passed to
     * the command.
     */
    @JsonSetter("logging_level")
    @Schema(allowableValues = "none,normal,debug")
    public void setLogLeve(final String literal) {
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
     * The parameter is a primitive, so the field stays null only when the key is absent.
     */
    @JsonSetter("worker_thread_count")
    public void setWorkerThreadCount(final int count) {
      this.workerThreadCount = count;
    }

    /**
     * Stored inverted: optimize_for_performance true becomes disablePerformanceOptimisations
     * false.
     */
    @JsonSetter("optimize_for_performance")
    public void setOptimiseForPerformance(final boolean optimise) {
      this.disablePerformanceOptimisations = !optimise;
    }

    @JsonSetter("dedicated_engine")
    public void setDedicatedEngine(final DedicatedEngineUpdate dedicatedEngine) {
      this.dedicatedEngine = dedicatedEngine;
    }

    @JsonSetter("response_time")
    public void setResponseTime(final ResponseTimeUpdate responseTimeUpdate) {
      this.responseTimeDistribution = responseTimeUpdate;
    }

    @JsonSetter("agent_tags")
    public void setTags(final AgentTagsUpdate agentTags) {
      this.agentTags = agentTags;
    }

    @JsonSetter("input_tags")
    public void setInputs(final Collection<InputTagUpdate> inputs) {
      this.inputTags = inputs;
    }

    @JsonSetter("passthrough")
    public void setPassthrough(final Collection<PassthroughUpdate> passthrough) {
      this.passthrough = passthrough;
    }
  }

  /**
   * Both parts are optional and are forwarded independently by setConfiguration.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class DedicatedEngineUpdate {
    @JsonIgnore
    private Boolean dedicated;
    @JsonIgnore
    private Collection<String> jvmOptions;

    /**
     * Turns an explicit null into an empty list, so a client can send null to pass an empty
     * argument list. When the key is absent, this setter is not called and the field stays null.
     */
    @JsonSetter("jvm_options")
    public void setJvmOptions(Collection<String> jvmOptions) {
      if (jvmOptions == null) {
        this.jvmOptions = Collections.emptyList();
      } else {
        this.jvmOptions = jvmOptions;
      }
    }

    @JsonSetter("dedicated")
    public void setDedicated(final Boolean dedicated) {
      this.dedicated = dedicated;
    }
  }

  /**
   * The numbers are primitives that default to 0 when absent; they are forwarded only if type
   * resolves.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ResponseTimeUpdate {
    @JsonIgnore
    private StubInstance.ResponseTimeDistribution.DistributionType type;
    @JsonIgnore
    private int value;
    @JsonIgnore
    private int min;
    @JsonIgnore
    private int max;

    /**
     * Accepts exactly the four lowercase literals, with "none" mapping to NO_DELAY. Anything else
     * logs a warning and leaves type null.
     */
    @JsonSetter("type")
    @Schema(allowableValues = "none,fixed,gaussian,uniform")
    public void setType(final String literal) {
      if (literal == null) {
        return;
      }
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
    public void setValue(final int count) {
      this.value = count;
    }

    @JsonSetter("min")
    public void setMin(final int count) {
      this.min = count;
    }

    @JsonSetter("max")
    public void setMax(final int count) {
      this.max = count;
    }
  }

  /**
   * A name and value pair; neither is checked for null before setConfiguration forwards it.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class InputTagUpdate {
    @JsonIgnore
    private String name;
    @JsonIgnore
    private String value;

    @JsonSetter("name")
    public void setName(final String name) {
      this.name = name;
    }

    @JsonSetter("value")
    public void setValue(final String value) {
      this.value = value;
    }
  }

  /**
   * Only the selected list is read; a block without it leaves agent tags out of the command.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class AgentTagsUpdate {
    @JsonIgnore
    private Collection<String> selected;

    @JsonSetter("selected")
    public void setSelected(final Collection<String> selected) {
      this.selected = selected;
    }
  }
  
  /**
   * One passthrough change for the event with the matching uuid; setConfiguration turns it into a
   * WireEvent.
   */
  @Schema(description = "The passthrough settings, depending on which stub is being updated use one of the http, cics or wmis elements.")
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class PassthroughUpdate {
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

    @JsonSetter("uuid")
    public void uuid(String uuid) {
      this.uuid = uuid;
    }
    
    @JsonSetter("behaviour")
    public void behaviour(String literal) {
      if (literal == null) {
        return;
      }
      // Reverse lookup of the literal in the inverse of
      // StubDetailResponseBody.passthroughBehaviours. A literal with no entry leaves behaviour
      // null, which later makes setConfiguration drop the whole entry.
      behaviour = StubDetailResponseBody.passthroughBehaviours.inverse().get(literal);
      if(behaviour == null) {
        logger.warn("Unknown behaviour type: {}", literal);
      }
    }
    
    @JsonSetter("delayPeriod")
    public void delayPeriod(Integer delayPeriod) {
      this.delayPeriod = delayPeriod;
    }

    @JsonSetter("http")
    public void http(HTTPUpdate http) {
      this.http = http;
    }

    @JsonSetter("cics")
    public void cics(CICSUpdate cics) {
      this.cics = cics;
    }

    @JsonSetter("wmis")
    public void http(WMISUpdate wmis) {
      this.wmis = wmis;
    }
  }

  /**
   * Its statusCode becomes the errorCode property and its reasonPhrase the statusText property.
   */
  @Schema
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

  /**
   * rc is copied as the cicsRC property and abendCode under its own name, both as given.
   */
  @Schema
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

  /**
   * Both values are copied under their own names as passthrough properties.
   */
  @Schema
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
