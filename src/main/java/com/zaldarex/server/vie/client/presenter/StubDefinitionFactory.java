/*
 * Turns wire stub definitions into client StubDefinition objects, converting input tags,
 * behaviours with their parameters, environment tasks, timestamps and the default response time.
 * Each single-definition conversion records the result against its source wire object in a map
 * owned by this instance, so toWireStubDefinition finds only definitions that went through create
 * on the same factory, or ones equal to them. The collection overload routes every element through
 * the single-element create, so bulk conversion fills the map too. Response times map between the
 * wire and client distribution enums by constant name in both directions.
 */
package com.zaldarex.server.vie.client.presenter;

import com.zaldarex.server.container.client.DateFormatter;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.client.datamodel.Behaviour;
import com.zaldarex.server.vie.client.datamodel.BehaviourParameter;
import com.zaldarex.server.vie.client.datamodel.InputTagDefinition;
import com.zaldarex.server.vie.client.datamodel.EnvironmentTask;
import com.zaldarex.server.vie.client.datamodel.ResponseDistributionName;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;
import com.zaldarex.server.vie.shared.datamodel.BehaviourDetails;
import com.zaldarex.server.vie.shared.datamodel.BehaviourParameterDetails;
import com.zaldarex.server.vie.shared.datamodel.EnvironmentTaskDetails;
import com.zaldarex.server.vie.shared.datamodel.ResponseDistribution;
import com.zaldarex.server.vie.shared.datamodel.ResponseTimeDetails;
import com.zaldarex.server.vie.shared.datamodel.StubInputTagDetails;
import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts wire stub definitions to client ones and keeps a reverse map for sending them back.
 */
public class StubDefinitionFactory {

	/**
	 * Entries are never removed, so the map lives and grows as long as the factory; lookups depend
	 * on StubDefinition equals and hashCode.
	 */
	private final Map<StubDefinition, WireStubDefinition> stubDefinitionsCache = new HashMap<StubDefinition, WireStubDefinition>();
	private final DateFormatter dateFormatter;

	public StubDefinitionFactory(DateFormatter dateFormatter) {
		this.dateFormatter = dateFormatter;
	}

	/**
	 * Definitions that are equal collapse into one, and the result has no defined order.
	 */
	public Set<StubDefinition> create(Collection<WireStubDefinition> wireStubs) {
		HashSet<StubDefinition> stubs = new HashSet<StubDefinition>(
				wireStubs.size());
		for (WireStubDefinition wireStub : wireStubs) {
			// Every element is registered in the reverse map even when the set drops it as a
			// duplicate: for two equal results the set keeps the first object, while the map keeps
			// that first key but replaces its value with the later wire stub.
			stubs.add(create(wireStub));
		}
		return stubs;
	}

	public StubDefinition create(WireStubDefinition wireStub) {
		List<StubInputTagDetails> wireTags = wireStub.getProperties();
		List<InputTagDefinition> tags = new ArrayList<InputTagDefinition>(
				wireTags.size());
		for (StubInputTagDetails wireTag : wireTags) {
			// Only the key and default value of each wire tag are carried over.
			tags.add(new InputTagDefinition(wireTag.key, wireTag.defaultValue));
		}
		List<Behaviour> behaviours = createBehaviours(wireStub.getBehaviours());
		List<EnvironmentTask> environmentTasks = new ArrayList<EnvironmentTask>();
		for (EnvironmentTaskDetails task : wireStub.getEnvironmentTasks()) {
			// Each task keeps just its name and resource id.
			environmentTasks.add(new EnvironmentTask(task.name, task.resourceId));
		}

		// All three timestamps go through the same formatter, so they are displayed consistently.
		String created = dateFormatter.formatTimestamp(wireStub.getCreated());
		String updated = dateFormatter.formatTimestamp(wireStub.getUpdated());
		String published = dateFormatter.formatTimestamp(wireStub.getPublished());

		StubDefinition stubDefinition = new StubDefinition(
				wireStub.getUuid(),
				wireStub.getName(),
				wireStub.getVersion(),
				wireStub.getProjectId(),
				tags,
				behaviours,
				environmentTasks,
				createResponseTime(wireStub.getDefaultResponseTime()),
				wireStub.getDescription(), wireStub.getExternalId(),
				created, wireStub.getCreatedBy(), updated,
				wireStub.getUpdatedBy(), published,
				wireStub.getPublishedBy(), wireStub.getStubbed());
		// Keyed by StubDefinition equality; a later equal definition replaces the earlier wire
		// mapping.
		stubDefinitionsCache.put(stubDefinition, wireStub);
		return stubDefinition;
	}

	private List<Behaviour> createBehaviours(List<BehaviourDetails> wireBehaviours) {
		return CollectionUtils.transform(wireBehaviours,
				new Function<BehaviourDetails, Behaviour>() {
					@Override
					public Behaviour apply(BehaviourDetails wireBehaviour) {
						List<BehaviourParameter> parameters = createBehaviourParameters(wireBehaviour.getParameters());
						return new Behaviour(wireBehaviour.getName(),
								wireBehaviour.getType(),
								wireBehaviour.getDescription(), parameters);
					}
				});
	}

	private List<BehaviourParameter> createBehaviourParameters(
			List<BehaviourParameterDetails> parameters) {
		return CollectionUtils.transform(parameters,
				new Function<BehaviourParameterDetails, BehaviourParameter>() {
					@Override
					public BehaviourParameter apply(
							BehaviourParameterDetails parameter) {
						return new BehaviourParameter(parameter.getName(),
								parameter.getDescription(),
								parameter.getDefaultValue());
					}
				});
	}

	/**
	 * Null in, null out. The distributions are matched by name.
	 */
	public ResponseTime createResponseTime(ResponseTimeDetails wireResponseTime) {
		// A details object without a type is treated the same as a missing one.
		if (wireResponseTime != null && wireResponseTime.type != null) {
			// Enum valueOf throws IllegalArgumentException if the client enum has no constant with
			// the wire constant's name.
			ResponseDistributionName type = ResponseDistributionName.valueOf(wireResponseTime.type.name());
			return new ResponseTime(type, wireResponseTime.min, wireResponseTime.max);
		}
		return null;
	}

	public static ResponseTimeDetails convertResponseTime(ResponseTime responseTime) {
		// The reverse of createResponseTime; it needs no instance state, hence static, and it
		// reads getType directly, so responseTime and its type must be non-null.
		return new ResponseTimeDetails(ResponseDistribution.valueOf(responseTime.getType().name()),
				responseTime.getMin(), responseTime.getMax());
	}

	public WireStubDefinition toWireStubDefinition(StubDefinition stub) {
		// HashMap.get returns null for an unknown key.
		return stubDefinitionsCache.get(stub);
	}
}
