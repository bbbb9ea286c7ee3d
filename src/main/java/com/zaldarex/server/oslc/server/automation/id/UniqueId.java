/*
 * Base of the plan id tokens: holds the raw "$"-separated string and, in from(String), picks the
 * subtype from the token's type prefix.
 */
package com.zaldarex.server.oslc.server.automation.id;

import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

public abstract class UniqueId {
	public static final String SEPARATOR = "$";

	enum Types {
		STUB("stub"), SCENARIO("scenario");

		String typeString;

		Types(String typeString) {
			this.typeString = typeString;
		}
	}

	private final String token;

	/**
	 * Stores the token as given; only the subclasses split it and check its shape.
	 */
	UniqueId(String token) throws InvalidIdTokenException {
		this.token = token;
	}

	public String asString() {
		return token;
	}

	public static UniqueId from(String envName, String artifactId,
			StubDefinition stubDefinition) throws InvalidIdTokenException {
		return new StubUniqueId(envName, artifactId, stubDefinition);
	}

	public static UniqueId from(ScenarioReference scenarioReference)
			throws InvalidIdTokenException {
		return new ScenarioUniqueId(scenarioReference);
	}

	public static UniqueId from(String uniqueId)
			throws InvalidIdTokenException {
		if (uniqueId == null) {
			throw new InvalidIdTokenException(uniqueId);
		}
		UniqueId id;
		// The prefix includes the separator, so "stubx$..." matches neither branch. A string with
		// no known prefix returns null rather than throwing, and callers must handle that null.
		if (uniqueId.startsWith(Types.STUB.typeString + SEPARATOR)) {
			id = new StubUniqueId(uniqueId);
		} else if (uniqueId.startsWith(Types.SCENARIO.typeString + SEPARATOR)) {
			id = new ScenarioUniqueId(uniqueId);
		} else {
			id = null;
		}
		return id;
	}
}
