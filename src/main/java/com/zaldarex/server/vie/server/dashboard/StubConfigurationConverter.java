/*
 * Turns stored stub configurations into deployment descriptors by reading named properties off
 * each configuration's Task. The list and single-configuration overloads build a StubDefinitionId
 * and pass it to the Task overload, which calls one private extractor per setting. Those
 * extractors return null when their property is absent or unusable, except the agent and engine
 * extractors, which fall back to defaults. The static pair encodeJvmOptions and decodeJvmOptions
 * converts between a list of JVM options and the single space-separated string stored in the
 * "instance.jvmOptions" property.
 */
package com.zaldarex.server.vie.server.dashboard;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;
import com.zaldarex.server.container.shared.tuple.Triple;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.vie.server.model.vie1.StubConfiguration;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.shared.datamodel.AgentCriteria;
import com.zaldarex.server.vie.shared.datamodel.AgentIdAndHost;
import com.zaldarex.server.vie.shared.datamodel.BehaviourParameterDetails;
import com.zaldarex.server.vie.shared.datamodel.EngineCriteria;
import com.zaldarex.server.vie.shared.datamodel.EngineJvmOption;
import com.zaldarex.server.vie.shared.datamodel.LogLevel;
import com.zaldarex.server.vie.shared.datamodel.ResponseDistribution;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.server.vie.shared.datamodel.StubConfigurationDetails;
import com.zaldarex.server.vie.shared.datamodel.StubDefinitionId;
import com.zaldarex.server.vie.shared.datamodel.StubDefinitionReference;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptor;
import com.zaldarex.server.vie.shared.datamodel.StubDisablePerformanceOptimisationStateDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInputTagDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceReference;
import com.zaldarex.server.vie.shared.datamodel.StubWorkerThreadCountDetails;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;
import com.zaldarex.vie.comms1.agent.BehaviourParameter;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class StubConfigurationConverter {

	/**
	 * Converts each configuration in turn against the same environment, so the result has one
	 * descriptor per input in the input's order.
	 */
	public ArrayList<StubDeploymentDescriptor> convert(final EnvironmentId environmentId,
			final List<StubConfiguration> stubConfigurations) {
		ArrayList<StubDeploymentDescriptor> to = new ArrayList<>(stubConfigurations.size());
		for (StubConfiguration config : stubConfigurations) {
			to.add(convert(environmentId, config));
		}
		return to;
	}

	/**
	 * The definition id is made from the environment, the configuration's project identifier and
	 * the task's UUID.
	 */
	public StubDeploymentDescriptor convert(final EnvironmentId environmentId, final StubConfiguration config) {
		Task task = config.getTask();
		StubDefinitionId stubDefinitionId = new StubDefinitionId(environmentId, config.getUniqueProjectIdentifier(),
				task.getUuid());
		return convert(stubDefinitionId, task);
	}

	public StubDeploymentDescriptor convert(final StubDefinitionId stubDefinitionId, final Task task) {
		Set<StubInputTagDetails> inputTags = extractInputTags(task);
		List<Triple<String, BehaviourParameterDetails, String>> behaviours = extractBehaviourParameters(task);
		LogLevel logLevel = extractLogLevel(task);
		ResponseTimeDetails responseTime = extractResponseTime(task);
		StubDisablePerformanceOptimisationStateDetails perfOpState = extractStubPerformanceOptimisationState(task);
		StubWorkerThreadCountDetails workerThreadCount = extractStubWorkerThreadCount(task);
		String group = task.getGroup();
		// No wire events are ever taken from the task, so every descriptor starts with an empty
		// event list.
		List<WireEvent> events = Collections.emptyList();
		StubConfigurationDetails config = new StubConfigurationDetails(stubDefinitionId, inputTags, behaviours,
				logLevel, perfOpState, workerThreadCount, responseTime, events, group);

		// Agent and engine selection sit beside the configuration details rather than inside them.
		AgentCriteria agentSelection = extractAgentCriteria(task);
		EngineCriteria engineCriteria = extractEngineCriteria(task);
		return new StubDeploymentDescriptor(agentSelection, engineCriteria, config);
	}

	/**
	 * A null instance yields null before environmentRef is checked, so passing two nulls returns
	 * null instead of throwing.
	 */
	public static StubInstanceReference convert(final StubInstance instance, final EnvironmentReference environmentRef) {

		if (instance == null) {
			return null;
		}
		if (environmentRef == null) {
			throw new IllegalArgumentException("environmentRef cannot be null");
		}
		StubDefinition stubDef = instance.getStubDefinition();
		return new StubInstanceReference(new StubDefinitionReference(environmentRef,
				stubDef.getUniqueProjectIdentifier(), stubDef.getUuid(), stubDef.getName(), stubDef.getVersion()),
				new StubInstanceId(instance.getStubInstanceUUID()));
	}

	/**
	 * Keeps only properties whose name starts with "tag." and drops that prefix, so "tag.region"
	 * with value "eu" becomes tag "region" = "eu".
	 */
	private Set<StubInputTagDetails> extractInputTags(final Task config) {
		Set<StubInputTagDetails> inputTags = new HashSet<>();
		for (Property property : config.getProperties()) {
			if (StringUtils.startsWith(property.getName(), "tag.")) {
				String tagName = property.getName().substring("tag.".length());
				StubInputTagDetails inputTag = new StubInputTagDetails(tagName, property.getValue(), null);
				inputTags.add(inputTag);
			}
		}
		return inputTags;
	}

	/**
	 * Produces one (behaviour name, details, value) triple per behaviour parameter, in the task's
	 * order.
	 */
	private List<Triple<String, BehaviourParameterDetails, String>> extractBehaviourParameters(final Task task) {
		List<BehaviourParameter> from = task.getBehaviourParameters();
		ArrayList<Triple<String, BehaviourParameterDetails, String>> to = new ArrayList<>(from.size());
		for (BehaviourParameter behaviourParameter : from) {
			String behaviourName = behaviourParameter.getBehaviourName();
			String parameterName = behaviourParameter.getParameterName();
			String parameterValue = behaviourParameter.getParameterValue();
			BehaviourParameterDetails behaviourParameterDetails;
			// Only the parameter name is carried; the other two details fields are left null.
			behaviourParameterDetails = new BehaviourParameterDetails(parameterName, null, null);
			Triple<String, BehaviourParameterDetails, String> triple = new Triple(behaviourName,
					behaviourParameterDetails, parameterValue);
			to.add(triple);
		}
		return to;
	}

	private ResponseTimeDetails extractResponseTime(final Task config) {
		Property distributionProperty = config
				.getProperty("stub.responseDistribution");
		if (distributionProperty == null) {
			return null;
		}
		int ordinal;
		try {
			ordinal = Integer.parseInt(distributionProperty.getValue());
		} catch (NumberFormatException e) {
			// An unparsable ordinal means no response distribution can be applied
			return null;
		}

		// An ordinal at or beyond the number of ResponseDistribution values gives no response time
		// at all, rather than just a default distribution.
		if (ordinal >= ResponseDistribution.values().length) {
			return null;
		}
		ResponseDistribution responseDistribution = ResponseDistribution.values()[ordinal];

		// Minimum and maximum each default to 0 when their property is missing or not an integer,
		// so a distribution can come with bounds of 0 and 0.
		int min = 0;
		Property minProperty = config.getProperty("stub.minResponseTime");
		if (minProperty != null) {
			try {
				min = Integer.parseInt(minProperty.getValue());
			} catch (NumberFormatException e) {
				// This prop will be 0
			}
		}

		int max = 0;
		Property maxProperty = config.getProperty("stub.maxResponseTime");
		if (maxProperty != null) {
			try {
				max = Integer.parseInt(maxProperty.getValue());
			} catch (NumberFormatException e) {
				// This prop will be 0
			}
		}

		return new ResponseTimeDetails(responseDistribution, min, max);
	}

	private LogLevel extractLogLevel(final Task config) {
		Property property = config.getProperty("stub.log.level");
		if (property == null) {
			return null;
		}
		try {
			// LogLevel.valueOf needs the exact constant name, so a value in other letter case is
			// rejected and null is returned.
			return LogLevel.valueOf(property.getValue());
		} catch (IllegalArgumentException e) {
			// The value is not a known log level name
			return null;
		} catch (NullPointerException e) {
			// No log level value is set on this stub
			return null;
		}

	}

	private StubDisablePerformanceOptimisationStateDetails extractStubPerformanceOptimisationState(final Task config) {
		Property property = config.getProperty("stub.disablePerformanceOptimisationsState");
		if (property == null) {
			return null;
		}
		// Boolean.valueOf gives true only for "true" in any letter case; any other value,
		// including null, becomes false.
		return new StubDisablePerformanceOptimisationStateDetails(Boolean.valueOf(property.getValue()));
	}

	private StubWorkerThreadCountDetails extractStubWorkerThreadCount(final Task config) {
		Property property = config.getProperty("stub.workerThreadCount");
		if (property == null) {
			return null;
		}
		// The value is passed on as the raw string, without parsing it as a number here.
		return new StubWorkerThreadCountDetails(property.getValue());
	}

	/**
	 * Precedence: an explicit id and host win when both are non-blank; otherwise search tags are
	 * used; otherwise any agent may be chosen.
	 */
	private AgentCriteria extractAgentCriteria(final Task task) {
		Property agentIdProperty = task.getProperty("agent.id");
		Property agentHostProperty = task.getProperty("agent.host");
		if (agentIdProperty != null && agentHostProperty != null && !StringUtils.isBlank(agentIdProperty.getValue())
				&& !StringUtils.isBlank(agentHostProperty.getValue())) {
			AgentIdAndHost agentIdAndHost = new AgentIdAndHost(agentIdProperty.getValue(), agentHostProperty.getValue());
			return new AgentCriteria(agentIdAndHost);
		}

		Property agentTagsProperty = task.getProperty("agent.search.tags");
		if (agentTagsProperty != null && !StringUtils.isBlank(agentTagsProperty.getValue())) {
			// Tags are split on commas without trimming, so "linux, fast" gives "linux" and "
			// fast" with its leading space.
			Set<String> agentTags = CollectionUtils.asSet(agentTagsProperty.getValue().split(","));
			return new AgentCriteria(agentTags);
		}

		// Fallback
		return AgentCriteria.ANY_AGENT;
	}

	/**
	 * Starts from the standard engine and only changes it when "instance.dedicated" parses as
	 * true.
	 */
	private EngineCriteria extractEngineCriteria(final Task task) {
		EngineCriteria engineCriteria = EngineCriteria.standardEngine();
		Property dedicatedProperty = task.getProperty("instance.dedicated");
		if (dedicatedProperty != null) {
			Boolean dedicatedInstance = Boolean.parseBoolean(dedicatedProperty.getValue());
			if (dedicatedInstance.equals(Boolean.TRUE)) {
				engineCriteria.setDedicated(true);
				// JVM options are read only for a dedicated instance; for a shared engine they are
				// ignored even when set.
				Property jvmOptionsProperty = task.getProperty("instance.jvmOptions");
				if (jvmOptionsProperty != null) {
					engineCriteria.setJvmOptions(decodeJvmOptions(jvmOptionsProperty.getValue()));
				}
			}
		}
		return engineCriteria;
	}

	/**
	 * Joins option values with single spaces, escaping each space inside a value as a backslash
	 * then a space; null values are skipped and a null list gives "".
	 */
	@SuppressWarnings("nls")
	public static String encodeJvmOptions(final List<EngineJvmOption> options) {

		StringBuilder builder = new StringBuilder();
		if (options != null) {
			Iterator<EngineJvmOption> optionsIterator = options.iterator();
			while (optionsIterator.hasNext()) {
				String optionValue = optionsIterator.next().getValue();
				if (optionValue != null) {
					if (optionValue.contains(" ")) {
						// Escaping keeps an inner space from being read as an option separator by
						// decodeJvmOptions.
						optionValue = optionValue.replace(" ", "\\ ");
					}
					builder.append(optionValue);
					if (optionsIterator.hasNext()) {
						builder.append(" ");
					}
				}
			}
		}
		return builder.toString();
	}

	/** Spaces inside an option are escaped with a leading backslash; options are separated by a space without one. */
	private static final Pattern spaceEncodedEngineJVMPattern = Pattern.compile("[^\\\\] ");

	/**
	 * Splits at each space not preceded by a backslash, then unescapes, so "-Da=x\ y -Xmx1g" gives
	 * "-Da=x y" and "-Xmx1g"; null or "" gives an empty list.
	 */
	@SuppressWarnings("nls")
	public static List<EngineJvmOption> decodeJvmOptions(final String encodedOptionsString) {
		List<EngineJvmOption> decodedOptions = new LinkedList<>();

		if (encodedOptionsString != null) {
			Matcher matcher = spaceEncodedEngineJVMPattern.matcher(encodedOptionsString);

			int lastMatch = 0;
			// find(lastMatch) resets the matcher and searches from the start of the next option.
			while (matcher.find(lastMatch)) {
				// The match is the last character of an option plus the separator, so end() - 1
				// cuts just before the space.
				String decodedOption = encodedOptionsString.substring(lastMatch, matcher.end() - 1);
				decodedOptions.add(new EngineJvmOption(decodedOption.replace("\\ ", " ")));
				lastMatch = matcher.end();
			}

			// Text after the last separator, or the whole string when none matched, is the final
			// option.
			if (lastMatch < encodedOptionsString.length()) {
				String decodedOption = encodedOptionsString.substring(lastMatch);
				decodedOptions.add(new EngineJvmOption(decodedOption.replace("\\ ", " ")));
			}
		}

		return decodedOptions;
	}
}
