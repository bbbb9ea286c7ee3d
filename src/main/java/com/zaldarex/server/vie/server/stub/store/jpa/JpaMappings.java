/*
 * Copies stubs between the domain model and the JPA entity in both directions: one map fills a
 * JpaStub from a CreateStubCommand, the other fills a Stub.Builder from a stored JpaStub. Enum
 * values are stored as short string literals held in immutable bidirectional maps, so the write
 * path uses get and the read path uses inverse().get. Static blocks check, when the class loads,
 * that every enum constant has a literal. String lists are stored as UTF-8 base64 pieces, each
 * followed by a comma. Passthrough properties are stored as comma-joined key:value pairs in the
 * same base64 form.
 */
package com.zaldarex.server.vie.server.stub.store.jpa;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.Sets;
import com.google.common.io.BaseEncoding;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.stub.BrokenReason;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.StubState;
import com.zaldarex.server.vie.server.stub.cmd.CreateStubCommand;
import com.zaldarex.server.vie.server.stub.request.InvocationSample;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;
import com.zaldarex.server.vie.shared.datamodel.WirePassThrough;
import com.zaldarex.server.vie.shared.datamodel.WirePassThroughBehaviour;
import com.zaldarex.server.vie.shared.datamodel.WirePassThroughBehaviourProperties;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JpaMappings {
  // Stands in for a null key or value in the serialised passthrough properties; it holds neither
  // the ',' nor the ':' separator and is no base64 encoding.
  public static final String NULL = "!null";
  /**
   * Stored literal for each stub state; being an ImmutableBiMap, build() rejects a literal given
   * to two states, so the inverse lookup can never be ambiguous.
   */
  static final BiMap<StubState, String> states;

  static {
    ImmutableBiMap.Builder<StubState, String> builder = ImmutableBiMap.builder();

    builder.put(StubState.BROKEN, "broken");
    builder.put(StubState.RECONFIGURING, "reconfiguring");
    builder.put(StubState.REPAIRING, "repairing");
    builder.put(StubState.RUNNING, "running");
    builder.put(StubState.STARTING, "starting");
    builder.put(StubState.STOPPED, "stopped");
    builder.put(StubState.STOPPING, "stopping");
    builder.put(StubState.WAITING, "waiting");

    states = builder.build();

    // Class initialisation fails with IllegalStateException if a StubState constant has no
    // literal, so a new constant needs an entry above before anything can load this class.
    Preconditions.checkState(states.keySet().containsAll(EnumSet.allOf(StubState.class)));
  }

  /**
   * Broken reasons use the same literal scheme; a null reason maps to null in both directions,
   * since ImmutableMap.get(null) returns null.
   */
  static final BiMap<BrokenReason, String> brokenReasons;

  static {
    ImmutableBiMap.Builder<BrokenReason, String> builder = ImmutableBiMap.builder();

    builder.put(BrokenReason.AGENT_LOST, "agent_lost");
    builder.put(BrokenReason.NO_AGENT_CAPACITY, "agent_capacity");
    builder.put(BrokenReason.STUB_HAS_ENVIRONMENT_TASKS, "env_tasks");
    builder.put(BrokenReason.INSTANCE_LOST, "instance_lost");
    builder.put(BrokenReason.INSTANCE_NOT_STARTING, "instance_not_starting");

    brokenReasons = builder.build();

    Preconditions.checkState(brokenReasons.keySet().containsAll(EnumSet.allOf(BrokenReason.class)));
  }

  /**
   * Public so other code can translate log levels with the same literals.
   */
  public static final BiMap<StubInstance.LogLevel, String> logLevels;

  static {
    ImmutableBiMap.Builder<StubInstance.LogLevel, String> builder = ImmutableBiMap.builder();

    builder.put(StubInstance.LogLevel.DEBUG, "debug");
    builder.put(StubInstance.LogLevel.NORMAL, "normal");
    builder.put(StubInstance.LogLevel.NONE, "none");

    logLevels = builder.build();

    Preconditions.checkState(logLevels.keySet().containsAll(EnumSet.allOf(StubInstance.LogLevel.class)));
  }

  public static final BiMap<WirePassThroughBehaviour, String> behaviourTypes;

  static {
    ImmutableBiMap.Builder<WirePassThroughBehaviour, String> builder = ImmutableBiMap.builder();

    builder.put(WirePassThroughBehaviour.DELAY, "delay");
    builder.put(WirePassThroughBehaviour.DISCARD, "discad");
    builder.put(WirePassThroughBehaviour.SIMULATE_ERROR, "error");

    behaviourTypes = builder.build();

    Preconditions.checkState(behaviourTypes.keySet().containsAll(EnumSet.allOf(WirePassThroughBehaviour.class)));
  }

  /**
   * Literals for response-time distribution types, decoded by the read path when a stored
   * distribution exists.
   */
  public static final BiMap<StubInstance.ResponseTimeDistribution.DistributionType, String> rtdTypes;

  static {
    ImmutableBiMap.Builder<StubInstance.ResponseTimeDistribution.DistributionType, String> builder = ImmutableBiMap.builder();

    builder.put(StubInstance.ResponseTimeDistribution.DistributionType.FIXED, "fixed");
    builder.put(StubInstance.ResponseTimeDistribution.DistributionType.NO_DELAY, "none");
    builder.put(StubInstance.ResponseTimeDistribution.DistributionType.GAUSSIAN, "gaussian");
    builder.put(StubInstance.ResponseTimeDistribution.DistributionType.UNIFORM, "uniform");

    rtdTypes = builder.build();

    Preconditions.checkState(rtdTypes.keySet().containsAll(EnumSet.allOf(StubInstance.ResponseTimeDistribution.DistributionType.class)));
  }

  /**
   * Unlike the maps above, this one does not cover every Activity.Type; uncovered types are
   * dropped when writing.
   */
  static final BiMap<Activity.Type, String> activityTypes;

  static {
    ImmutableBiMap.Builder<Activity.Type, String> builder = ImmutableBiMap.builder();

    builder.put(Activity.Type.PROJECT_PUBLISHED, "project_published");
    builder.put(Activity.Type.STUB_CLONED, "cloned");
    builder.put(Activity.Type.STUB_RECONFIGURED, "reconfigured");
    builder.put(Activity.Type.STUB_RECONFIGURING, "reconfiguring");
    builder.put(Activity.Type.STUB_BROKEN, "broke");
    builder.put(Activity.Type.STUB_REPAIRING, "repair");
    builder.put(Activity.Type.STUB_STARTING, "starting");
    builder.put(Activity.Type.STUB_WAITING, "waiting");
    builder.put(Activity.Type.STUB_RUNNING, "running");
    builder.put(Activity.Type.STUB_STOPPING, "stopping");
    builder.put(Activity.Type.STUB_STOPPED, "stopped");
    builder.put(Activity.Type.STUB_SWITCHED_ON, "on");
    builder.put(Activity.Type.STUB_SWITCHED_OFF, "off");

    activityTypes = builder.build();

    // Types listed here count as covered for the startup check but get no literal, so activities
    // of these types are never stored.
    Set<Activity.Type> explicitlyIgnored = new HashSet<>();
    explicitlyIgnored.add(Activity.Type.SCENARIO_CREATED);
    explicitlyIgnored.add(Activity.Type.SCENARIO_UPDATED);
    explicitlyIgnored.add(Activity.Type.SCENARIO_SWITCHED_ON);
    explicitlyIgnored.add(Activity.Type.SCENARIO_SWITCHED_OFF);
    explicitlyIgnored.add(Activity.Type.STUB_DEFINITION_CREATED);
    explicitlyIgnored.add(Activity.Type.STUB_DEFINITION_UPDATED);
    explicitlyIgnored.add(Activity.Type.STUB_INSTANCE_INVOCATION_COUNT_RESET);

    // Every Activity.Type must be either mapped or ignored; otherwise the exception names each
    // type in neither set.
    if (!Sets.union(activityTypes.keySet(), explicitlyIgnored).containsAll(EnumSet.allOf(Activity.Type.class))) {
      // Built as a copy of all constants, minus both covered sets, leaving only the unhandled ones
      // for the message.
      Set<?> missing = new HashSet<Activity.Type>(EnumSet.allOf(Activity.Type.class));
      missing.removeAll(activityTypes.keySet());
      missing.removeAll(explicitlyIgnored);
      throw new IllegalStateException("Missing activity type literals: " + missing);
    }

  }

  /**
   * Writes a new stub command into an entity; it sets no revision, error, request ids or
   * invocation data, which the read path still expects to find on the entity.
   */
  public static void map(final CreateStubCommand src, final JpaStub dest) {
    // The id must be set first: the child rows built below take their stub id from dest.getId().
    dest.setId(src.id);
    dest.setState(states.get(src.state));
    dest.setBrokenReason(brokenReasons.get(src.brokenReason));
    dest.setDomainId(src.domainId);
    dest.setEnvironmentName(src.environmentName);

    dest.setScenarioId(src.scenarioId);
    dest.setProjectId(src.projectId);
    dest.setStubDefinitionId(src.stubDefinitionId);

    dest.setDescription(src.description);
    // Each available version becomes its own row; the stub's artifactId is taken from the version
    // equal to selectedVersion, and the read path finds the selected version again through that
    // artifact id.
    for (Stub.StubVersion stubVersion: src.availableVersions) {
      JpaAvailableVersion version = new JpaAvailableVersion();
      JpaAvailableVersion.pcSetstubId(version, src.id);
      JpaAvailableVersion.pcSetartifactId(version, stubVersion.artifactId);
      JpaAvailableVersion.pcSetversionMajor(version, stubVersion.version.major);
      JpaAvailableVersion.pcSetversionMinor(version, stubVersion.version.minor);
      dest.getVersions().add(version);
      if (stubVersion.version.equals(src.selectedVersion)) {
        dest.setArtifactId(stubVersion.artifactId);
      }
    }
    // Absent optional values are stored as null columns.
    dest.setName(src.name.orNull());
    dest.setAutoDeleteOnStop(src.autoDeleteOnStop);
    {
      // Each id is base64 of its UTF-8 bytes plus a trailing comma, e.g. ["a","b"] becomes
      // "YQ==,Yg==,"; base64 has no comma, so ids containing commas survive, and an empty list
      // stores "".
      String components = "";
      for (String componentId: src.components) {
        components += BaseEncoding.base64().encode(componentId.getBytes(StandardCharsets.UTF_8));
        components += ",";
      }
      dest.setComponents(components);
    }
    {
      String operations = "";
      for (String operationId: src.operations) {
        operations += BaseEncoding.base64().encode(operationId.getBytes(StandardCharsets.UTF_8));
        operations += ",";
      }
      dest.setOperations(operations);
    }

    dest.setWorkerThreadCount(src.configuration.workerThreadCount.orNull());
    dest.setDedicatedEngine(src.configuration.dedicatedEngine);
    {
      for (String srcJvmArg : src.configuration.jvmArguments) {
        JpaJvmArg destJvmArg = new JpaJvmArg();
        // dest.getId() here is src.id, set at the top of this method.
        JpaJvmArg.pcSetstubId(destJvmArg, dest.getId());
        JpaJvmArg.pcSetjvmArg(destJvmArg, srcJvmArg);
        dest.getJvmArguments().add(destJvmArg);
      }
    }
    {
      for (String srcAgentTag : src.configuration.agentTags) {
        JpaAgentTag destAgentTag = new JpaAgentTag();
        JpaAgentTag.pcSetstubId(destAgentTag, dest.getId());
        JpaAgentTag.pcSettag(destAgentTag, srcAgentTag);
        dest.getAgentTags().add(destAgentTag);
      }
    }
    dest.setDisablePerformanceOptimisations(src.configuration.disablePerformanceOptimisations.orNull());
    {
      for (StubConfiguration.Input srcInput : src.configuration.inputs) {
        JpaInput destInput = new JpaInput();
        JpaInput.pcSetstubId(destInput, dest.getId());
        JpaInput.pcSetname(destInput, srcInput.name);
        destInput.setValue(srcInput.value);
        // Versions are written in dot-separated form, each followed by a comma; the read path
        // passes each non-empty piece to Version.from.
        String applicableVersions = "";
        for (Version applicable : srcInput.applicableVersions) {
          applicableVersions += applicable.toDotSeparatedString();
          applicableVersions += ",";
        }
        destInput.setApplicableVersions(applicableVersions);
        dest.getInputs().add(destInput);
      }
    }
    // A null log level is stored as null, because ImmutableMap.get(null) returns null.
    dest.setLogLevel(logLevels.get(src.configuration.logLevel));

    // A distribution row is created only when one is present; the read path treats a null row as
    // absent.
    if (src.configuration.responseTimeDistribution.isPresent()) {
      StubInstance.ResponseTimeDistribution srcRTD = src.configuration.responseTimeDistribution.get();
      JpaResponseTimeDistribution destRTD = new JpaResponseTimeDistribution();
      JpaResponseTimeDistribution.pcSettype(destRTD, rtdTypes.get(srcRTD.distributionType));
      JpaResponseTimeDistribution.pcSetmin(destRTD, srcRTD.min);
      JpaResponseTimeDistribution.pcSetmax(destRTD, srcRTD.max);
      JpaResponseTimeDistribution.pcSetvalue(destRTD, srcRTD.value);
      dest.setResponseTimeDistribution(destRTD);
    }

    // An event row is written even without a passthrough, with behaviour and properties left null;
    // the read path uses a null behaviour to mean no passthrough.
    for (WireEvent srcEvent : src.configuration.passthroughEvents) {
      JpaPassthroughEvent event = new JpaPassthroughEvent();
      event.setUuid(srcEvent.getUuid());
      event.setName(srcEvent.getName());
      event.setStubId(src.id);
      WirePassThrough passthrough = srcEvent.getPassThrough();
      if (passthrough != null) {
        event.setBehaviour(behaviourTypes.get(passthrough.getBehaviour()));
        event.setTransportType(passthrough.getTransportType());
        // Example: {"k":"v"} becomes "aw==:dg=="; base64 never contains ':' or ',', so encoded
        // keys and values cannot break the separators, and null entries become the NULL marker.
        Map<String, String> serialised = new HashMap<>();
        Map<String, String> raw = passthrough.getProperties().getProperties();
        if (raw != null) {
          for (Map.Entry<String, String> entry : raw.entrySet()) {
            String key = entry.getKey() == null ? NULL : BaseEncoding.base64().encode(entry.getKey().getBytes(StandardCharsets.UTF_8));
            String value = entry.getValue() == null ? NULL : BaseEncoding.base64().encode(entry.getValue().getBytes(StandardCharsets.UTF_8));
            serialised.put(key, value);
          }
        }
        // HashMap order is unspecified, so pair order in the stored string may vary; the read path
        // rebuilds a map, so order does not matter.
        event.setProperties(Joiner.on(',').withKeyValueSeparator(':').join(serialised));
      }

      dest.getPassthrough().add(event);
    }

    // Activities whose type has no literal (the explicitly ignored types) get a null type and are
    // skipped rather than stored.
    for (Activity srcActivity : src.activity) {
      JpaStubActivity activity = new JpaStubActivity();
      JpaStubActivity.pcSetat(activity, srcActivity.at);
      JpaStubActivity.pcSetby(activity, srcActivity.by);
      JpaStubActivity.pcSetstubId(activity, src.id);
      JpaStubActivity.pcSettype(activity, activityTypes.get(srcActivity.type));
      if (JpaStubActivity.pcGettype(activity) != null) {
        dest.getActivity().add(activity);
      }
    }
  }

  /**
   * Rebuilds a domain stub from a stored entity, decoding every string format the write path
   * produces, then attaches a separately built configuration and the invocation samples.
   */
  public static void map(final JpaStub src, final Stub.Builder dest) {
    dest.revision(src.getRevision());
    // An unknown stored literal decodes to null rather than failing.
    dest.state(states.inverse().get(src.getState()));
    dest.brokenReason(brokenReasons.inverse().get(src.getBrokenReason()));
    dest.error(src.getError());
    dest.domainId(src.getDomainId());
    dest.environmentName(src.getEnvironmentName());
    dest.scenarioId(src.getScenarioId());
    dest.projectId(src.getProjectId());
    dest.stubDefinitionId(src.getStubDefinitionId());
    dest.name(src.getName());
    dest.description(src.getDescription());
    {
      // Exactly one flag tracks whether some available version carries the stub's artifactId; if
      // none does, loading fails rather than leaving the project version unset.
      boolean foundVersion = false;
      for (JpaAvailableVersion srcVersion : src.getVersions()) {
        Version version = new Version(JpaAvailableVersion.pcGetversionMajor(srcVersion), JpaAvailableVersion.pcGetversionMinor(srcVersion));
        String artifactId = JpaAvailableVersion.pcGetartifactId(srcVersion);
        dest.availableVersions(new Stub.StubVersion(version, artifactId));
        if (src.getArtifactId().equals(JpaAvailableVersion.pcGetartifactId(srcVersion))) {
          dest.projectVersion(version);
          foundVersion = true;
        }
      }
      if (!foundVersion) {
        throw new IllegalStateException("Missing selected version");
      }
    }
    // omitEmptyStrings drops the empty piece after the trailing comma, so "YQ==,Yg==," yields two
    // ids and "" yields none.
    for (String split : Splitter.on(',').omitEmptyStrings().split(src.getComponents())) {
      dest.components().add(new String(BaseEncoding.base64().decode(split), StandardCharsets.UTF_8));
    }
    for (String split : Splitter.on(',').omitEmptyStrings().split(src.getOperations())) {
      dest.operations().add(new String(BaseEncoding.base64().decode(split), StandardCharsets.UTF_8));
    }

    dest.requestId(src.getRequestId());
    // A null column leaves the obsolete request id list empty; otherwise it uses the same
    // comma-terminated base64 format.
    if (src.getObsoleteRequestIds() != null) {
      for (String split : Splitter.on(',').omitEmptyStrings().split(src.getObsoleteRequestIds())) {
        dest.obsoleteRequestIds().add(new String(BaseEncoding.base64().decode(split), StandardCharsets.UTF_8));
      }
    }

    // When the column is null, the builder keeps its own default for auto-delete.
    if (src.getAutoDeleteOnStop() != null) {
      dest.autoDeleteOnStop(src.getAutoDeleteOnStop());
    }

    // The configuration is assembled on its own builder and attached once complete, after
    // passthrough events are added.
    StubConfiguration.Builder configuration = StubConfiguration.builder();
    configuration.workerThreadCount(src.getWorkerThreadCount());
    configuration.dedicatedEngine(src.getDedicatedEngine());
    for (JpaJvmArg jvmArg : src.getJvmArguments()) {
      configuration.jvmArguments(JpaJvmArg.pcGetjvmArg(jvmArg));
    }
    for (JpaAgentTag agentTag : src.getAgentTags()) {
      configuration.agentTags(JpaAgentTag.pcGettag(agentTag));
    }
    configuration.disablePerformanceOptimisations(src.getDisablePerformanceOptimisations());
    for (JpaInput srcInput : src.getInputs()) {
      Set<Version> applicable = new HashSet<>();
      // Each comma-separated piece is parsed back with Version.from; a set is used, so repeated
      // versions collapse.
      for (String raw : Splitter.on(',').omitEmptyStrings().split(srcInput.getApplicableVersions())) {
        applicable.add(Version.from(raw));
      }
      configuration.inputs().add(new StubConfiguration.Input(JpaInput.pcGetname(srcInput), srcInput.getValue(), applicable));
    }
    configuration.logLevel(logLevels.inverse().get(src.getLogLevel()));

    {
      JpaResponseTimeDistribution srcRTD = src.getResponseTimeDistribution();
      if (srcRTD != null) {
        StubInstance.ResponseTimeDistribution.Builder destRTD = StubInstance.ResponseTimeDistribution.builder();
        destRTD.distributionType(rtdTypes.inverse().get(JpaResponseTimeDistribution.pcGettype(srcRTD)));
        destRTD.value(JpaResponseTimeDistribution.pcGetvalue(srcRTD));
        destRTD.min(JpaResponseTimeDistribution.pcGetmin(srcRTD));
        destRTD.max(JpaResponseTimeDistribution.pcGetmax(srcRTD));
        configuration.responseTimeDistribution(destRTD.build());
      }
    }

    // Null behaviour below means the event was written without a passthrough, so it is rebuilt
    // with a null passthrough.
    if (src.getPassthrough() != null) {
      for (JpaPassthroughEvent srcEvent : src.getPassthrough()) {
        WirePassThrough passThrough = null;


        if (srcEvent.getBehaviour() != null) {
          WirePassThroughBehaviour type = behaviourTypes.inverse().get(srcEvent.getBehaviour());
          // Guava's map splitter throws IllegalArgumentException if a piece lacks exactly one ':'
          // or if a key repeats.
          Map<String, String> serialised = Splitter.on(',').omitEmptyStrings().withKeyValueSeparator(':').split(srcEvent.getProperties());
          Map<String, String> properties = new HashMap<>();
          for (Map.Entry<String, String> entry : serialised.entrySet()) {
            // The NULL marker restores a null key or value; HashMap accepts a null key.
            String key = entry.getKey().equals(NULL) ? null : new String(BaseEncoding.base64().decode(entry.getKey()), StandardCharsets.UTF_8);
            String value = entry.getValue().equals(NULL) ? null : new String(BaseEncoding.base64().decode(entry.getValue()), StandardCharsets.UTF_8);
            properties.put(key, value);
          }

          WirePassThroughBehaviourProperties wrapped = new WirePassThroughBehaviourProperties(type, properties);
          // The rebuilt passthrough carries a single properties entry, keyed by the stored
          // behaviour.
          passThrough = new WirePassThrough(type, Collections.<WirePassThroughBehaviour, WirePassThroughBehaviourProperties>singletonMap(type, wrapped), srcEvent.getTransportType());
        }

        WireEvent event = new WireEvent(srcEvent.getUuid(), srcEvent.getName(), passThrough);
        configuration.passthroughEvents(event);
      }
    }

    dest.configuration(configuration.build());

    // Stored activity literals decode through the inverse map, so only types written by the
    // forward map come back with a non-null type.
    for (JpaStubActivity srcActivity : src.getActivity()) {
      dest.activity(new Activity(activityTypes.inverse().get(JpaStubActivity.pcGettype(srcActivity)), JpaStubActivity.pcGetat(srcActivity), JpaStubActivity.pcGetby(srcActivity)));
    }

    // Invocation totals and samples are only read here; the samples are collected into a fresh
    // list and handed to the builder in one call.
    dest.invocationCountTotal(src.getInvocationCountTotal());
    List<InvocationSample> newSamples = new ArrayList<>();
    for (JpaStubInvocationSample srcSample : src.getInvocations()) {
      newSamples.add(new InvocationSample(JpaStubInvocationSample.pcGetat(srcSample), JpaStubInvocationSample.pcGetinstance(srcSample), JpaStubInvocationSample.pcGetcount(srcSample)));
    }
    dest.invocationSamples(newSamples);
  }
}
