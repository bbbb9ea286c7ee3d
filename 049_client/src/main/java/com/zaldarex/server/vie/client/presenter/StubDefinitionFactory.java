package com.zaldarex.server.vie.client.presenter;

import com.zaldarex.server.container.client.DateFormatter;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.client.datamodel.Behaviour;
import com.zaldarex.server.vie.client.datamodel.BehaviourParameter;
import com.zaldarex.server.vie.client.datamodel.InputTagDefinition;
import com.zaldarex.server.vie.client.datamodel.ResponseDistribution;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;
import com.zaldarex.server.vie.shared.datamodel.WireBehaviour;
import com.zaldarex.server.vie.shared.datamodel.WireBehaviourParameter;
import com.zaldarex.server.vie.shared.datamodel.WireResponseTime;
import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;
import com.zaldarex.server.vie.shared.datamodel.WireStubTag;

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
			stubs.add(create(wireStub));
		}
		return stubs;
	}

	public StubDefinition create(WireStubDefinition wireStub) {
		List<WireStubTag> wireTags = wireStub.getProperties();
		List<InputTagDefinition> tags = new ArrayList<InputTagDefinition>(
				wireTags.size());
		for (WireStubTag wireTag : wireTags) {
			tags.add(new InputTagDefinition(wireTag.getKey(), wireTag
					.getDefaultValue()));
		}
		List<Behaviour> behaviours = createBehaviours(wireStub.getBehaviours());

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

	private List<Behaviour> createBehaviours(List<WireBehaviour> wireBehaviours) {
		return CollectionUtils.transform(wireBehaviours,
				new Function<WireBehaviour, Behaviour>() {
					@Override
					public Behaviour apply(WireBehaviour wireBehaviour) {
						List<BehaviourParameter> parameters = createBehaviourParameters(wireBehaviour
								.getParameters());
						return new Behaviour(wireBehaviour.getName(),
								wireBehaviour.getType(),
								wireBehaviour.getDescription(), parameters);
					}
				});
	}

	private List<BehaviourParameter> createBehaviourParameters(
			List<WireBehaviourParameter> parameters) {
		return CollectionUtils.transform(parameters,
				new Function<WireBehaviourParameter, BehaviourParameter>() {
					@Override
					public BehaviourParameter apply(
							WireBehaviourParameter parameter) {
						return new BehaviourParameter(parameter.getName(),
								parameter.getDescription(),
								parameter.getDefaultValue());
					}
				});
	}

	/**
	 * Null in, null out. The wire type is mapped by ordinal, so both enums must declare their
	 * constants in the same order; for example, the wire constant at position 2 becomes the client
	 * constant at position 2.
	 */
	public ResponseTime createResponseTime(WireResponseTime wireResponseTime) {
		if (wireResponseTime != null) {
			ResponseDistribution type = ResponseDistribution.values()[wireResponseTime
					.getType().ordinal()];
			return new ResponseTime(type, wireResponseTime.getMin(),
					wireResponseTime.getMax());
		}
		return null;
	}

	public WireStubDefinition toWireStubDefinition(StubDefinition stub) {
		return stubDefinitionsCache.get(stub);
	}
}
