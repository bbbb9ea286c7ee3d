/*
 * Exposes HTTP write endpoints under /stubs that start, stop, update, clone and delete managed
 * stubs, each delegating to a service and turning a CommandRejectedException code into an HTTP
 * status. The update endpoint's JSON body is bound by Jackson into StubSaveCommand, whose setters
 * fill an UpdateStubCommand.Builder as each property is read. The nested update classes turn
 * snake_case literals into enums and keep supplied values in nullable fields, so setConfiguration
 * forwards only what the client sent. updateStub then adds the stub id from the path and builds
 * the command. A veto caused by a locked environment is thrown as EnvironmentLockedException
 * instead of being answered by the handler.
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
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

import springfox.documentation.annotations.ApiIgnore;

/**
 * Stateless apart from the three injected services, so one instance can serve concurrent requests.
 */
@Controller
@RequestMapping(value = "/stubs", produces = "application/json")
@Api(tags = "stubs")
public class StubWriteAPI {

  private static final Logger logger = LoggerFactory.getLogger(StubWriteAPI.class);

  /**
   * Handles update, clone and delete; start and stop go through controlService.
   */
  private final StubWriteService writeService;
  private final StubControlService controlService;
  /**
   * Used only by cloneStub, to attach project records to the clone's versions.
   */
  private final ProjectService projectService;
  
  /**
   * The parameter named stubService becomes controlService, so the parameter order differs from
   * the field order.
   */
  @Autowired
  public StubWriteAPI(StubControlService stubService, ProjectService projectService, StubWriteService stubWriteService) {
    this.controlService = stubService;
    this.projectService = projectService;
    this.writeService = stubWriteService;
  }

  /**
   * Outcomes: 204 on success, 404 for an unknown id, 409 for a jigsaw conflict, 412 for a veto,
   * and 400 for any other rejection code.
   */
  @PostMapping("/{stubId}/start")
  @ApiOperation(value = "Start a stub",
      notes = "Start the specified managed stub.")
  public ResponseEntity<?> startStub(@ApiParam("The ID of the managed stub") @PathVariable("stubId") String stubId) {
    try {
      controlService.switchOn(stubId);
      return ResponseEntity.status(HttpStatus.NO_CONTENT).build(); 
    } catch (CommandRejectedException ex) {
        switch (ex.code) {
          case STUB_ID_DOES_NOT_EXIST:
            return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
          case STUB_JIGSAW_CONFLICT:
            return ResponseEntity.status(HttpStatus.CONFLICT).build();
          case COMMAND_VETOED: {
            // The veto reasons travel as the first exception parameter. When that value is null,
            // none of the specific checks run and the generic veto message is returned.
            Collection<VetoReason> vetos = (Collection<VetoReason>) ex.params.get(0);
            if (vetos != null) {
              // The checks run in a fixed order, so the first matching reason decides the reply.
              // For example, {BELONGS_TO_SCENARIO, ENVIRONMENT_LOCKED} throws here and never
              // reaches the scenario message.
              if (vetos.contains(VetoReason.ENVIRONMENT_LOCKED)) {
                // Leaves the handler as an exception rather than building a response here.
                throw new EnvironmentLockedException();
              }
              if (vetos.contains(VetoReason.BELONGS_TO_SCENARIO)) {
                ApiErrorResponseBody body = new ApiErrorResponseBody("This stub must be started as part of a scenario");
                return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
              }
              if (vetos.contains(VetoReason.ENITITLEMENT_LIMIT_REACHED)) {
                ApiErrorResponseBody body = new ApiErrorResponseBody("No remaining entitlement");
                return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
              }
              if (vetos.contains(VetoReason.LICENSE_SERVER_FAULT)) {
                ApiErrorResponseBody body = new ApiErrorResponseBody("Unable to connect to license server");
                return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
              }
            }
            // Reached when the reasons are null or empty, or contain no reason checked above.
            ApiErrorResponseBody body = new ApiErrorResponseBody("Could not start the stub because the command was vetoed");
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
          }
          default:
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
        }
    }
  }

  /**
   * Same mapping as startStub, but only the locked-environment and scenario reasons get their own
   * handling. Entitlement or license vetoes fall through to the generic stop message.
   */
  @PostMapping("/{stubId}/stop")
  @ApiOperation(value = "Stop a stub",
      notes = "Stops the specified managed stub.")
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
        case COMMAND_VETOED: {
          Collection<VetoReason> vetos = (Collection<VetoReason>) ex.params.get(0);
          if (vetos != null) {
            if (vetos.contains(VetoReason.ENVIRONMENT_LOCKED)) {
              throw new EnvironmentLockedException();
            }
            if (vetos.contains(VetoReason.BELONGS_TO_SCENARIO)) {
              ApiErrorResponseBody body = new ApiErrorResponseBody("This stub must be stopped as part of a scenario");
              return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
            }
          }
          ApiErrorResponseBody body = new ApiErrorResponseBody("Could not stop the stub because the command was vetoed");
          return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
        }
        default:
          return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
      }
    }
  }

  /**
   * By the time this runs, Jackson has already applied every supplied property to request.command
   * through the StubSaveCommand setters.
   */
  @PostMapping(value = "/{stubId}/save", consumes = "application/json")
  @ApiOperation(value = "Update a stub",
      notes = "Update the configuration of the specified managed stub.")
  @ApiResponses(@ApiResponse(code = 204, message = "Stub updated"))
  public ResponseEntity<?> updateStub(@PathVariable("stubId") @ApiParam("The ID of the managed stub") String stubId, @RequestBody StubSaveCommand request) {
    UpdateStubCommand.Builder cmd = request.command;
    // The id always comes from the URL path. StubSaveCommand has no JSON setter for it, so a body
    // cannot target a different stub.
    cmd.stubId(stubId);
    try {
      Stub updated = writeService.updateStub(cmd.build());
      // The ETag header carries the revision of the updated stub, so the client learns the new
      // revision from the 204 reply.
      return ResponseEntity.noContent().eTag(updated.revision).build();
    } catch (CommandRejectedException ex) {
      // There is no STUB_JIGSAW_CONFLICT case, so that code gets 400 here, unlike start and stop,
      // where it gets 409.
      switch (ex.code) {
        case STUB_ID_DOES_NOT_EXIST:
          return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
        // Only ENVIRONMENT_LOCKED is singled out. Every other veto reason gets the fixed 412 body
        // below.
        case COMMAND_VETOED: {
          Collection<VetoReason> vetos = (Collection<VetoReason>) ex.params.get(0);
          if (vetos != null) {
            if (vetos.contains(VetoReason.ENVIRONMENT_LOCKED)) {
              throw new EnvironmentLockedException();
            }
          }
          ApiErrorResponseBody body = new ApiErrorResponseBody("Could not stop the stub because the command was vetoed");
          return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(body);
        }
        default:
          return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
      }
    }
  }

  @PostMapping(value = "/{stubId}/clone", consumes = "application/json")
  @ApiIgnore
  public ResponseEntity<?> cloneStub(@PathVariable("stubId") String stubId) {
    try {
      Stub clone = writeService.cloneStub(stubId);
      // The Location header is built from the clone's new id. For id "abc" it becomes
      // "/stubs/api/abc/".
      URI uri = URI.create("/stubs/api/" + clone.id + '/');
      // look-up the project records of the available versions
      Map<String, Project> projectsByArtifact = new HashMap<>();
      // One project lookup per available version, keyed by artifact id. When several versions
      // share an artifact id, they share one map entry.
      for (Stub.StubVersion version : clone.availableVersions) {
        Project project = projectService.getProjectByArtifactId(version.artifactId);
        projectsByArtifact.put(version.artifactId, project);
      }
      return ResponseEntity.created(uri).body(new StubResponseBody(clone, projectsByArtifact));
    } catch (CommandRejectedException ex) {
      // Both rejection paths answer 400 with a message body. An unknown id here does not produce
      // the 404 the other endpoints use.
      if (ex.code == CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST) {
        return ResponseEntity.badRequest().body(new ApiErrorResponseBody("Unknown stub"));
      }
      return ResponseEntity.badRequest().body(new ApiErrorResponseBody("Unknown error"));
    }
  }

  /**
   * The mapping ends with a slash, unlike the other endpoints in this class.
   */
  @DeleteMapping("/{stubId}/")
  @ApiOperation(value = "Delete a stub",
      notes = "Delete the configuration of the specified managed stub; the underlying definition will still "
            + "remain as part of its project.")
  public ResponseEntity<?> deleteStub(@PathVariable("stubId") @ApiParam("The ID of the managed stub") String stubId) {
    try {
      writeService.deleteStub(stubId);
      return ResponseEntity.noContent().build();
    } catch (CommandRejectedException ex) {
      switch (ex.code) {
        case STUB_ID_DOES_NOT_EXIST:
          return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
        // The veto is answered with a bare 412. A locked environment is not told apart here as it
        // is in the other handlers.
        case COMMAND_VETOED:
          return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).build();
        default:
          return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
      }
    }
  }
  
  /**
   * Jackson creates this with the no-arg constructor and then calls only the setters whose
   * properties appear in the body. Unknown properties are ignored.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class StubSaveCommand {
    /**
     * Read directly by updateStub once binding is done. The setters only ever add to this builder.
     */
    private final UpdateStubCommand.Builder command; 

    public StubSaveCommand() {
      this.command = UpdateStubCommand.builder();
    }

    @JsonSetter("name")
    public void setName(String name) {
      this.command.name(name);
    }
    
    /**
     * A null version leaves the builder's version unset. Text that Version.from cannot parse
     * throws IllegalArgumentException during binding, so the request fails before the handler body
     * runs.
     */
    @JsonSetter("version")
    public void setVersion(String text) {
      if (text == null) {
        return;
      }
      Version version = Version.from(text);
      if (version == null) {
        throw new IllegalArgumentException("Invalid version number : " + text);
      }
      this.command.version(version);
    }
    
    /**
     * Each part is forwarded only when it is non-null, so any setting the client leaves out is not
     * passed to the builder.
     */
    @JsonSetter("configuration")
    public void setConfiguration(ConfigurationUpdate config) {
      if (config == null) {
        return;
      }
      if (config.logLevel != null) {
        this.command.logLevel(config.logLevel);
      }
      if (config.inputTags != null) {
        // Each input tag update carries only a value, passed under its name exactly as received.
        for (InputTagUpdate update : config.inputTags) {
          this.command.inputsToUpdate(update.name, UpdateStubCommand.InputUpdate.valueOnly(update.value));
        }
      }
      // Both the agent_tags object and its selected list must be present. An empty selected list
      // is still forwarded.
      if ((config.agentTags != null) && (config.agentTags.selected != null)) {
        this.command.agentTags(config.agentTags.selected);
      }
      // Forwarded only when the type literal was recognised. An unknown type leaves type null, so
      // the whole response-time block is dropped. value, min and max are primitives and default to
      // 0 when omitted.
      if ((config.responseTimeDistribution != null) && (config.responseTimeDistribution.type != null)) {
        StubInstance.ResponseTimeDistribution.Builder rtd = StubInstance.ResponseTimeDistribution.builder();
        rtd.distributionType(config.responseTimeDistribution.type);
        rtd.value(config.responseTimeDistribution.value);
        rtd.min(config.responseTimeDistribution.min);
        rtd.max(config.responseTimeDistribution.max);
        this.command.responseTimeDistribution(rtd.build());
      }
      // The inversion from optimize_for_performance has already happened in ConfigurationUpdate.
      if (config.disablePerformanceOptimisations != null) {
        this.command.disablePerformanceOptimisations(config.disablePerformanceOptimisations);
      }
      if (config.workerThreadCount != null) {
        this.command.workerThreadCount(config.workerThreadCount);
      }
      if (config.dedicatedEngine != null) {
        if (config.dedicatedEngine.dedicated != null) {
          this.command.dedicatedEngine(config.dedicatedEngine.dedicated);
        }
        // jvmOptions is null only when jvm_options was absent. An explicit JSON null became an
        // empty list and is forwarded as one.
        if (config.dedicatedEngine.jvmOptions != null) {
          this.command.jvmArguments(config.dedicatedEngine.jvmOptions);
        }
      }
      if (config.passthrough != null) {
        for (PassthroughUpdate update : config.passthrough) {
          // An entry with no uuid, or with a behaviour literal that did not resolve, is skipped
          // silently.
          if ((update.uuid == null) || (update.behaviour == null)) {
            continue;
          }
          // convert the update to a wire format
          WireEvent event = new WireEvent();
          event.setUuid(update.uuid);
          WirePassThrough pt = new WirePassThrough();
          pt.setType(update.behaviour);
          // Every value is stored as a string. For example, a delayPeriod of 250 is stored as
          // "250" and statusCode 503 as "503".
          pt.setProperties(new HashMap<>());
          if (update.delayPeriod != null) {
            pt.getProperties().setProperty("delayPeriod", String.valueOf(update.delayPeriod));
          }
          if (update.http != null) {
            if (update.http.reasonPhrase != null) {
              // The JSON names differ from the stored keys: reasonPhrase is stored as statusText
              // and statusCode as errorCode.
              pt.getProperties().setProperty("statusText", update.http.reasonPhrase);
            }
            if (update.http.statusCode != null) {
              pt.getProperties().setProperty("errorCode", String.valueOf(update.http.statusCode));
            }
          }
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
              // rc is stored under the key cicsRC.
              pt.getProperties().setProperty("cicsRC", update.cics.rc);
            }
          }
          event.setPassThrough(pt);
          // Each converted entry is handed to the builder in its own call.
          this.command.passthroughEventsToUpdate(event);
        }
      }
    }
  }
  
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ConfigurationUpdate {
    private @JsonIgnore DedicatedEngineUpdate dedicatedEngine;
    private @JsonIgnore Boolean disablePerformanceOptimisations;
    private @JsonIgnore Integer workerThreadCount;
    private @JsonIgnore StubInstance.LogLevel logLevel;
    private @JsonIgnore ResponseTimeUpdate responseTimeDistribution;
    private @JsonIgnore AgentTagsUpdate agentTags;
    private @JsonIgnore Collection<InputTagUpdate> inputTags;
    private @JsonIgnore Collection<PassthroughUpdate> passthrough;
    
    /**
     * Matching is exact and case-sensitive, so "Debug" only logs a warning. An unrecognised or
     * null literal leaves logLevel null, and setConfiguration then forwards no level.
     */
    @SuppressWarnings("unused")
    @JsonSetter("logging_level")
    public void setLogLeve(String literal) {
      if (literal == null) {
        return;
      }
      switch (literal) {
        case "none":
          this.logLevel = StubInstance.LogLevel.NONE;
          return;
        case "normal":
          this.logLevel = StubInstance.LogLevel.NORMAL;
          return;
        case "debug":
          this.logLevel = StubInstance.LogLevel.DEBUG;
          return;
        default:
          logger.warn("Unknown log level: {}", literal);
      }
    }
    
    /**
     * Once this property is bound, the boxed field is non-null, so the value is forwarded.
     */
    @JsonSetter("worker_thread_count")
    public void setWorkerThreadCount(int threadCount) {
      this.workerThreadCount = threadCount;
    }
    
    /**
     * Stored inverted: optimize_for_performance true becomes disablePerformanceOptimisations
     * false.
     */
    @JsonSetter("optimize_for_performance")
    public void setOptimiseForPerformance(boolean optimise) {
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
  };
  
  /**
   * Both fields are optional. setConfiguration forwards each one separately.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class DedicatedEngineUpdate {
    private @JsonIgnore Boolean dedicated;
    private @JsonIgnore Collection<String> jvmOptions;
    
    /**
     * An explicit null is turned into an empty list, so it reaches the builder rather than being
     * skipped as missing.
     */
    @JsonSetter("jvm_options")
    public void setJvmOptions(Collection<String> jvmOptions) {
      if (jvmOptions == null) {
        this.jvmOptions = Collections.emptyList();
      }
      else {
        this.jvmOptions = jvmOptions;
      }
    }
    
    @JsonSetter("dedicated")
    public void setDedicated(Boolean dedicated) {
      this.dedicated = dedicated;
    }
  }
  
  /**
   * type stays null until a known literal arrives, and that null is what makes setConfiguration
   * skip the whole distribution.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ResponseTimeUpdate {
    private @JsonIgnore StubInstance.ResponseTimeDistribution.DistributionType type;
    /**
     * Primitive ints, so an omitted value, min or max is forwarded as 0.
     */
    private @JsonIgnore int value;
    private @JsonIgnore int min;
    private @JsonIgnore int max;
    
    @SuppressWarnings("unused")
    @JsonSetter("type")
    public void setType(String literal) {
      if (literal == null) {
        return;
      }
      // "none" maps to NO_DELAY. The other literals map to the enum constant of the same name.
      switch (literal) {
        case "none":
          this.type = StubInstance.ResponseTimeDistribution.DistributionType.NO_DELAY;
          return;
        case "fixed":
          this.type = StubInstance.ResponseTimeDistribution.DistributionType.FIXED;
          return;
        case "gaussian":
          this.type = StubInstance.ResponseTimeDistribution.DistributionType.GAUSSIAN;
          return;
        case "uniform":
          this.type = StubInstance.ResponseTimeDistribution.DistributionType.UNIFORM;
          return;
        default:
          logger.warn("Unknown distribution type: {}", literal);
      }
    }
    
    @JsonSetter("value")
    public void setValue(int value) {
      this.value = value;
    }
    
    @JsonSetter("min")
    public void setMin(int min) {
      this.min = min;
    }
    
    @JsonSetter("max")
    public void setMax(int max) {
      this.max = max;
    }
  }
  
  /**
   * Neither field is checked. A missing name or value reaches the builder as null.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class InputTagUpdate {
    private @JsonIgnore String name;
    private @JsonIgnore String value;
    
    @JsonSetter("name")
    public void setName(String name) {
      this.name = name;
    }
    
    @JsonSetter("value")
    public void setValue(String value) {
      this.value = value;
    }
  }
  
  /**
   * Only the selected list is read. Any other agent tag properties are ignored.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class AgentTagsUpdate {
    private @JsonIgnore Collection<String> selected;
    
    @JsonSetter("selected")
    public void setSelected(Collection<String> selected) {
      this.selected = selected;
    }
  }
  
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class PassthroughUpdate {
    private @JsonIgnore String uuid;
    private @JsonIgnore WirePassThroughBehaviour behaviour;
    private @JsonIgnore Integer delayPeriod;
    private @JsonIgnore HTTPUpdate http;
    private @JsonIgnore CICSUpdate cics;
    private @JsonIgnore WMISUpdate wmis;
    
    @JsonSetter("uuid")
    public void uuid(String uuid) {
      this.uuid = uuid;
    }
    
    @SuppressWarnings("unused")
    @JsonSetter("behaviour")
    public void behaviour(String literal) {
      if (literal == null) {
        return;
      }
      // Looks up the behaviour by its wire literal, reversing the map StubDetailResponseBody uses
      // to write behaviours. An unknown literal leaves behaviour null, and setConfiguration then
      // skips the entry.
      this.behaviour = StubDetailResponseBody.passthroughBehaviours.inverse().get(literal);
      if (this.behaviour == null) {
        logger.warn("Unknown distribution type: {}", literal);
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
    
    /**
     * Overloads the http method name with a WMISUpdate parameter. The annotation binds it to the
     * "wmis" property.
     */
    @JsonSetter("wmis")
    public void http(WMISUpdate wmis) {
      this.wmis = wmis;
    }
  }
  
  /**
   * statusCode is stored under the errorCode key and reasonPhrase under statusText when converted.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class HTTPUpdate {
    private @JsonIgnore Integer statusCode;
    private @JsonIgnore String reasonPhrase;
    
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
   * Both values are kept as strings and copied unchanged into the passthrough properties.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class CICSUpdate {
    private @JsonIgnore String rc;
    private @JsonIgnore String abendCode;
    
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
   * Both values are copied unchanged into the exceptionClass and exceptionMessage properties.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class WMISUpdate {
    private @JsonIgnore String exceptionClass;
    private @JsonIgnore String exceptionMessage;
    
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
