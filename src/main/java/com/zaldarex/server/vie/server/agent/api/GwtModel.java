/*
 * Translates between an agent task's flat name/value properties and the stub configuration
 * objects, in both directions. The buildConfiguration overloads walk a task's properties once,
 * skipping blank values, and push each recognised name into one of three builders. The find
 * methods pull single settings out of a task in the same way. createProperties goes the other way,
 * flattening a StubConfiguration into a property list whose names and encodings the readers parse
 * back. The private set helpers parse numeric text into a shared ResponseTimeDistribution builder,
 * and they log and ignore text that is not an integer.
 */
package com.zaldarex.server.vie.server.agent.api;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.zaldarex.server.vie.server.DiskBasedRepositoryService;
import com.zaldarex.server.vie.server.Version;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.StubInstance.ResponseTimeDistribution;
import com.zaldarex.server.vie.server.agent.StubInstance.ResponseTimeDistribution.DistributionType;
import com.zaldarex.server.vie.server.agent.StubInstanceRequest;
import com.zaldarex.server.vie.server.agent.alt.cmd.CreateStubInstanceCommand;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.shared.datamodel.LogLevel;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.vie.comms1.agent.AgentFactory;
import com.zaldarex.vie.comms1.agent.Property;
import com.zaldarex.vie.comms1.agent.PropertyType;
import com.zaldarex.vie.comms1.agent.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GwtModel {
	private static final Logger logger = Logger.getLogger(DiskBasedRepositoryService.class.getName());
	
	/**
	 * Two-way pairing of the shared data model log levels with the stub instance ones. Being a
	 * BiMap, its inverse() converts back, and building it fails if either side repeats.
	 */
	public static final BiMap<LogLevel, StubInstance.LogLevel> logLevels;
	
	static {
		final ImmutableBiMap.Builder<LogLevel, StubInstance.LogLevel> map = ImmutableBiMap.<LogLevel, StubInstance.LogLevel>builder();
		map.put(LogLevel.NONE, StubInstance.LogLevel.NONE);
		map.put(LogLevel.DEBUG, StubInstance.LogLevel.DEBUG);
		map.put(LogLevel.NORMAL, StubInstance.LogLevel.NORMAL);
		logLevels = map.build();
	}
	
	/**
	 * Fills a StubConfiguration builder from the task. A later property with the same name
	 * overwrites an earlier scalar setting. JVM options are appended instead, so two
	 * instance.jvmOptions properties add both sets of arguments.
	 */
	public static void buildConfiguration(final StubConfiguration.Builder builder, final Task task, final Version version) {
		final ResponseTimeDistribution.Builder responseTime = ResponseTimeDistribution.builder();
		// Set only when one of the three response time properties is seen. Otherwise the builder's
		// own distribution is left alone rather than replaced with an empty one.
		boolean responseTimeOverridden = false;
		for (Property property : task.getProperties()) {
			final String value = property.getValue();
			// An empty or null value is skipped, so a blank property cannot clear a setting.
			if (Strings.isNullOrEmpty(value)) {
				continue;
			}
			
			switch (property.getName()) {
				case "stub.responseDistribution":
					setDistributionType(responseTime, value);
					// The flag is raised even if the helper rejected the text. The built
					// distribution then holds only what the other response properties set.
					responseTimeOverridden = true;
					break;

				case "stub.maxResponseTime":
					setMaxResponseTime(responseTime, value);
					responseTimeOverridden = true;
					break;
					
				case "stub.minResponseTime":
					setMinResponseTime(responseTime, value);
					responseTimeOverridden = true;
					break;
					
				case "stub.workerThreadCount":
					try {
						// Integer.valueOf accepts an optional sign, so a negative count reaches
						// the builder. Non-numeric text is logged at finer level and ignored.
						builder.workerThreadCount(Integer.valueOf(value));
					} catch (NumberFormatException e) {
						logger.finer("Worker thread count " + value + " could not be parsed as a integer");
					}
					break;
					
				case "stub.log.level":
					// Matching is case sensitive, so a lower case level falls to the warning and
					// leaves the log level unchanged.
					switch (value) {
						case "NONE": builder.logLevel(StubInstance.LogLevel.NONE); break;
						case "NORMAL": builder.logLevel(StubInstance.LogLevel.NORMAL); break;
						case "DEBUG": builder.logLevel(StubInstance.LogLevel.DEBUG); break;
						default: logger.warning("Unknown log level: " + value);
					}
					break;
						
				case "instance.dedicated":
					builder.dedicatedEngine(Boolean.parseBoolean(value));
					break;

				case "instance.jvmOptions":
					// Options are separated by spaces; a space escaped with a backslash belongs to the option
					final Pattern spaceEncodedPattern = Pattern.compile("[^\\\\] ");
					final Matcher matcher = spaceEncodedPattern.matcher(value);
					
					int lastMatch = 0;
					// find(int) resets the matcher and searches from lastMatch, which sits just
					// past the previous separator space.
					while (matcher.find(lastMatch)) {
						// end() - 1 drops the separating space but keeps the character before it,
						// which belongs to the option.
						String decodedOption = value.substring(lastMatch, matcher.end() - 1);
						builder.jvmArguments().add(decodedOption.replace("\\ ", " "));
						lastMatch = matcher.end();
					}

					// Adds the text after the last separator. When the value ends in a separator
					// nothing remains, and no empty option is added.
					if (lastMatch < value.length()) {
						String decodedOption = value.substring(lastMatch);
						builder.jvmArguments().add(decodedOption.replace("\\ ", " "));					
					}
					break;
					
				case "agent.search.tags":
					// Splits on commas and drops empty pieces, so a,,b yields [a, b]. Pieces are
					// not trimmed.
					builder.agentTags(Splitter.on(',').omitEmptyStrings().splitToList(value));
					break;
					
				case "stub.disablePerformanceOptimisationsState":
					builder.disablePerformanceOptimisations(Boolean.parseBoolean(value));
					break;
					
				default:
					// Any other name beginning with tag. becomes an input keyed by the rest of the
					// name, so tag.host gives input host. Other unknown names are ignored.
					if (property.getName().startsWith("tag.")) {
						final String tag = property.getName().substring("tag.".length());
						builder.inputs().add(new StubConfiguration.Input(tag, value, version));
					}
					break;
			}
		}
		
		if (responseTimeOverridden) {
			builder.responseTimeDistribution(responseTime.build());
		}
	}
	
	/**
	 * Same parsing for the create command builder, which has no dedicated engine, JVM option or
	 * agent tag settings. Inputs go into a plain name-to-value map without the version.
	 */
	public static void buildConfiguration(final CreateStubInstanceCommand.Builder builder, final Task task, final Version version) {
		final ResponseTimeDistribution.Builder responseTime = ResponseTimeDistribution.builder();
		boolean responseTimeOverridden = false;
		for (Property property : task.getProperties()) {
			final String value = property.getValue();
			if (Strings.isNullOrEmpty(value)) {
				continue;
			}
			
			switch (property.getName()) {
				case "stub.responseDistribution":
					setDistributionType(responseTime, value);
					responseTimeOverridden = true;
					break;

				case "stub.maxResponseTime":
					setMaxResponseTime(responseTime, value);
					responseTimeOverridden = true;
					break;
					
				case "stub.minResponseTime":
					setMinResponseTime(responseTime, value);
					responseTimeOverridden = true;
					break;
					
				case "stub.workerThreadCount":
					try {
						builder.workerThreadCount(Integer.valueOf(value));
					} catch (NumberFormatException e) {
						logger.finer("Worker thread count " + value + " could not be parsed as a integer");
					}
					break;
					
				case "stub.log.level":
					switch (value) {
						case "NONE": builder.logLevel(StubInstance.LogLevel.NONE); break;
						case "NORMAL": builder.logLevel(StubInstance.LogLevel.NORMAL); break;
						case "DEBUG": builder.logLevel(StubInstance.LogLevel.DEBUG); break;
						default: logger.fine("Unknown log level: " + value);
					}
					break;
						
				case "stub.disablePerformanceOptimisationsState":
					builder.disablePerformanceOptimisations(Boolean.parseBoolean(value));
					break;
					
				// These names are consumed with no effect here. Without these cases they would
				// reach default and still be ignored, since they lack the tag. prefix.
				case "instance.dedicated":
					break;
				case "instance.jvmOptions":
					break;
				case "agent.search.tags":
					break;

				default:
					if (property.getName().startsWith("tag.")) {
						final String tag = property.getName().substring("tag.".length());
						builder.inputs().put(tag, value);
					}
					break;
			}
		}
		
		if (responseTimeOverridden) {
			builder.responseTimeDistribution(responseTime.build());
		}
	}
	
	/**
	 * Same parsing as the StubConfiguration overload, with two differences. Inputs are stored as a
	 * name-to-value map, and the worker thread count goes through setWorkerThreadCount.
	 */
	public static void buildConfiguration(final StubInstanceRequest.Builder builder, final Task task, final Version version) {
		final ResponseTimeDistribution.Builder responseTime = ResponseTimeDistribution.builder();
		boolean responseTimeOverridden = false;
		for (Property property : task.getProperties()) {
			final String value = property.getValue();
			if (Strings.isNullOrEmpty(value)) {
				continue;
			}
			
			switch (property.getName()) {
				case "stub.responseDistribution":
					setDistributionType(responseTime, value);
					responseTimeOverridden = true;
					break;

				case "stub.maxResponseTime":
					setMaxResponseTime(responseTime, value);
					responseTimeOverridden = true;
					break;
					
				case "stub.minResponseTime":
					setMinResponseTime(responseTime, value);
					responseTimeOverridden = true;
					break;
					
				case "stub.workerThreadCount":
					setWorkerThreadCount(builder, value);
					break;
					
				case "stub.log.level":
					switch (value) {
						case "NONE": builder.logLevel(StubInstance.LogLevel.NONE); break;
						case "NORMAL": builder.logLevel(StubInstance.LogLevel.NORMAL); break;
						case "DEBUG": builder.logLevel(StubInstance.LogLevel.DEBUG); break;
						default: logger.fine("Unknown log level: " + value);
					}
					break;
						
				case "instance.dedicated":
					builder.dedicatedEngine(Boolean.parseBoolean(value));
					break;

				case "instance.jvmOptions":
					// Options are separated by spaces; a space escaped with a backslash belongs to the option
					final Pattern spaceEncodedPattern = Pattern.compile("[^\\\\] ");
					final Matcher matcher = spaceEncodedPattern.matcher(value);
					
					int lastMatch = 0;
					while (matcher.find(lastMatch)) {
						String decodedOption = value.substring(lastMatch, matcher.end() - 1);
						builder.jvmArguments().add(decodedOption.replace("\\ ", " "));
						lastMatch = matcher.end();
					}

					if (lastMatch < value.length()) {
						String decodedOption = value.substring(lastMatch);
						builder.jvmArguments().add(decodedOption.replace("\\ ", " "));					
					}
					break;
					
				case "agent.search.tags":
					builder.agentTags(Splitter.on(',').omitEmptyStrings().splitToList(value));
					break;
					
				case "stub.disablePerformanceOptimisationsState":
					builder.disablePerformanceOptimisations(Boolean.parseBoolean(value));
					break;
					
				default:
					if (property.getName().startsWith("tag.")) {
						final String tag = property.getName().substring("tag.".length());
						builder.inputs().put(tag, value);
					}
					break;
			}
		}
		
		if (responseTimeOverridden) {
			builder.responseTimeDistribution(responseTime.build());
		}
	}

	/**
	 * Parses the count for the request builder, logging and ignoring values that are not integers.
	 */
	private static void setWorkerThreadCount(StubInstanceRequest.Builder builder, final String value) {
		try {
			builder.workerThreadCount(Integer.valueOf(value));
		} catch (NumberFormatException e) {
			logger.finer("Worker thread count " + value + " could not be parsed as a integer");
		}
	}
	
	/**
	 * Reads only the three response time properties. Returns null when none has a non-empty value,
	 * so callers can tell an absent distribution from a defaulted one.
	 */
	public static ResponseTimeDistribution find(final Task task) {
		final ResponseTimeDistribution.Builder responseTime = ResponseTimeDistribution.builder();
		boolean responseTimeOverridden = false;
		for (Property property : task.getProperties()) {
			final String value = property.getValue();
			if (Strings.isNullOrEmpty(value)) {
				continue;
			}
			
			switch (property.getName()) {
				case "stub.responseDistribution":
					setDistributionType(responseTime, value);
					responseTimeOverridden = true;
					break;

				case "stub.maxResponseTime":
					setMaxResponseTime(responseTime, value);
					responseTimeOverridden = true;
					break;
					
				case "stub.minResponseTime":
					setMinResponseTime(responseTime, value);
					responseTimeOverridden = true;
					break;
			}
		}
		
		if (responseTimeOverridden) {
			return responseTime.build();
		}

		return null;
	}
	
	/**
	 * Returns the first recognised level in property order. An unrecognised value does not stop
	 * the search, and null means no usable level was found.
	 */
	public static StubInstance.LogLevel findLogLevel(final Task task) {
		for (Property property : task.getProperties()) {
			final String value = property.getValue();
			if (Strings.isNullOrEmpty(value)) {
				continue;
			}
			
			switch (property.getName()) {
				case "stub.log.level":
					switch (value) {
						case "NONE": return StubInstance.LogLevel.NONE;
						case "NORMAL": return StubInstance.LogLevel.NORMAL;
						case "DEBUG": return StubInstance.LogLevel.DEBUG;
					}
			}
		}
		
		return null;
	}
	
	/**
	 * Unlike buildConfiguration, keys keep the tag. prefix. Values are not checked, so a blank or
	 * null value is stored as it is.
	 */
	public static Map<String, String> findInputs(final Task task) {
		final Map<String, String> inputTags = new HashMap<>();
		for (Property property : task.getProperties()) {
			final String name = property.getName();
			if (name != null && name.startsWith("tag.")) {
				inputTags.put(name, property.getValue());
			}
		}
		
		return inputTags;
	}
	
	/**
	 * Maps the shared response time details onto a distribution. FIXED takes its delay from min,
	 * while the random types keep min and max. Null input or an unlisted type gives null.
	 */
	public static ResponseTimeDistribution map(final ResponseTimeDetails responseTime) {
		if(responseTime == null) {
			return null;
		}
		
		switch (responseTime.type) {
			case NO_DELAY: return ResponseTimeDistribution.builder().distributionType(DistributionType.NO_DELAY).build();
			case FIXED: return ResponseTimeDistribution.builder().distributionType(DistributionType.FIXED).value((int) responseTime.min).build();
			case GAUSSIAN: return ResponseTimeDistribution.builder().distributionType(DistributionType.GAUSSIAN).min((int) responseTime.min).max((int) responseTime.max).build();
			case UNIFORM: return ResponseTimeDistribution.builder().distributionType(DistributionType.UNIFORM).min((int) responseTime.min).max((int) responseTime.max).build();
			
			default: return null;
		}
	}

	/**
	 * Flattens a configuration into task properties that buildConfiguration can read back. Log
	 * level, dedicated, JVM options and agent tags are always emitted. Worker threads, the
	 * performance flag and response time are emitted only when present.
	 */
	public static List<Property> createProperties(final StubConfiguration cfg){
		final List<Property> properties = new ArrayList<>();
		
		// Mandatory or defaulted property
		properties.add(createLogLevel(cfg.logLevel));
		
		// Optional properties
		addProperty(createWorkerThreadCount(cfg.workerThreadCount), properties);
		addProperty(createPerformanceOptimisation(cfg.disablePerformanceOptimisations), properties);
		
		if (cfg.responseTimeDistribution.isPresent()) {
			// Adds three properties in a fixed order: type, min and max.
			properties.addAll(createResponseTimeDistribution(cfg.responseTimeDistribution.get()));
		}
		
		properties.addAll(createInputs(cfg.inputs));
		properties.add(createDedicatedInput(cfg.dedicatedEngine));
		properties.add(createJvmOptions(cfg.jvmArguments));
		properties.add(createAgentTags(cfg.agentTags));
		
		return properties;
	}

	/**
	 * Reverses the option splitting in buildConfiguration. Each space inside an option becomes
	 * backslash-space, and options are joined by single spaces, so [-Da=x y, -Xmx1g] gives -Da=x\
	 * y -Xmx1g. Null entries are skipped.
	 */
	private static Property createJvmOptions(final List<String> jvmArguments) {
		final StringBuilder builder = new StringBuilder();
		for(final Iterator<String> optionsIterator = jvmArguments.iterator(); optionsIterator.hasNext(); ) {
			String optionValue = optionsIterator.next();
    	
			if(optionValue != null){
				if (optionValue.contains(" ")) {
					optionValue = optionValue.replace(" ", "\\ ");
				}
				builder.append(optionValue);
				if(optionsIterator.hasNext()) {
					builder.append(" ");
				}
			}
		}

		final Property property = AgentFactory.eINSTANCE.createProperty();
		property.setName("instance.jvmOptions");
		property.setType(PropertyType.STRING);
		property.setValue(builder.toString());
		return property;
	}
	
	private static Property createAgentTags(final Set<String> agentTags) {
		final Property property = AgentFactory.eINSTANCE.createProperty();
		property.setName("agent.search.tags");
		property.setType(PropertyType.STRING);
		property.setValue(Joiner.on(',').join(agentTags));
		return property;
	}

	private static Property createDedicatedInput(final boolean dedicatedEngine) {
		final Property property = AgentFactory.eINSTANCE.createProperty();
		property.setName("instance.dedicated");
		property.setType(PropertyType.BOOLEAN);
		property.setValue(String.valueOf(dedicatedEngine));
		return property;
	}
	
	private static Property createLogLevel(final StubInstance.LogLevel level) {
		final Property property = AgentFactory.eINSTANCE.createProperty();
		property.setName("stub.log.level");
		property.setType(PropertyType.STRING);
		// A null level falls back to the configuration default. Anything other than NORMAL or
		// DEBUG is written as NONE.
		switch (Optional.fromNullable(level).or(StubConfiguration.DEFAULT_LOG_LEVEL)) {
			case NORMAL: property.setValue("NORMAL");
			break;
			case DEBUG: property.setValue("DEBUG");
			break;
			default: property.setValue("NONE");	
		}
		return property;
	}

	/**
	 * Returns null when the count is absent, and addProperty then drops it.
	 */
	private static Property createWorkerThreadCount(final Optional<Integer> count) {
		Property property = null;
		if (count.isPresent()) {
			property = AgentFactory.eINSTANCE.createProperty();
			property.setName("stub.workerThreadCount");
			property.setValue(count.get().toString());
		}
		return property;
	}
	
	private static Property createPerformanceOptimisation(final Optional<Boolean> flag) {
		Property property = null;
		if (flag.isPresent()) {
			property = AgentFactory.eINSTANCE.createProperty();
			property.setName("stub.disablePerformanceOptimisationsState");
			property.setType(PropertyType.BOOLEAN);
			property.setValue(flag.get().toString());
		}
		return property;
	}
	
	/**
	 * Encodes the type as the numeric code that setDistributionType reads: FIXED 0, UNIFORM 1,
	 * GAUSSIAN 2. A FIXED delay of 250 is written as type 0 with min and max both 250. Reading it
	 * back sets value from min.
	 */
	private static List<Property> createResponseTimeDistribution(final ResponseTimeDistribution distribution){
		final Property type = AgentFactory.eINSTANCE.createProperty();
		type.setName("stub.responseDistribution");
		final Property min = AgentFactory.eINSTANCE.createProperty();
		min.setName("stub.minResponseTime");
		final Property max = AgentFactory.eINSTANCE.createProperty();
		max.setName("stub.maxResponseTime");

		switch (distribution.distributionType) {
			case FIXED:
				type.setValue("0");
				min.setValue(String.valueOf(distribution.value));
				max.setValue(String.valueOf(distribution.value));
				
				return ImmutableList.of(type, min, max);
				
			case UNIFORM:
				type.setValue("1");
				min.setValue(String.valueOf(distribution.min));
				max.setValue(String.valueOf(distribution.max));

				return ImmutableList.of(type, min, max);
				
			case GAUSSIAN:
				type.setValue("2");
				min.setValue(String.valueOf(distribution.min));
				max.setValue(String.valueOf(distribution.max));

				return ImmutableList.of(type, min, max);
				
			// Any other type is written as type 0 with zero delays.
			default:
				type.setValue("0");
				min.setValue("0");
				max.setValue("0");

				return ImmutableList.of(type, min, max);			
		}
	}
	
	/**
	 * Prefixes each input name with tag. so the readers recognise it. The input's version is not
	 * written.
	 */
	private static List<Property> createInputs(final Set<StubConfiguration.Input> inputs){
		final List<Property> properties = Lists.newArrayList();
		for(StubConfiguration.Input i: inputs){
			final Property property = AgentFactory.eINSTANCE.createProperty();
			property.setName("tag." + i.name);
			property.setValue(i.value);
			properties.add(property);
		}
		return properties;
	}

	/**
	 * Codes 0 and 3 both mean FIXED, 1 means UNIFORM, 2 means GAUSSIAN, and any other integer
	 * means NO_DELAY. Non-numeric text is logged and leaves the type unset.
	 */
	private static void setDistributionType(final ResponseTimeDistribution.Builder responseTime, final String value) {
		try {
			switch (Integer.valueOf(value)) {
			case 0:
			case 3:
				responseTime.distributionType(DistributionType.FIXED);
				break;
			case 1:
				responseTime.distributionType(DistributionType.UNIFORM);
				break;
			case 2:
				responseTime.distributionType(DistributionType.GAUSSIAN);
				break;
			default:
				responseTime.distributionType(DistributionType.NO_DELAY);
				break;
			}
		} catch (NumberFormatException e) {
			logger.finer("Default response time distribution " + value + " could not be parsed as an integer");
		}
	}
	
	/**
	 * Sets both min and value, since a FIXED distribution's single delay is carried in the minimum
	 * property.
	 */
	private static void setMinResponseTime(final ResponseTimeDistribution.Builder responseTime, final String value) {
		try {
			final int min = Integer.valueOf(value);
			responseTime.min(min);
			responseTime.value(min);
		} catch (NumberFormatException e) {
			logger.finer("Default response time minimum delay " + value + " could not be parsed as a long integer");
		}
	}

	private static void setMaxResponseTime(final ResponseTimeDistribution.Builder responseTime, final String value) {
		try {
			responseTime.max(Integer.valueOf(value));
		} catch (NumberFormatException e) {
			logger.finer("Default response time maximum delay " + value + " could not be parsed as a long integer");
		}
	}

	/**
	 * Lets the optional creators return null for absent values, so the caller need not check each
	 * one.
	 */
	private static void addProperty(final Property property, final List<Property> properties) {
		if (property != null) {
			properties.add(property);
		}
	}
}
