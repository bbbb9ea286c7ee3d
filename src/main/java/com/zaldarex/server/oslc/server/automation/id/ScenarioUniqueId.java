/*
 * Turns a scenario id into its token by joining type, domain id, environment name and scenario id
 * with the separator, and parses such a token back into a scenario id.
 */
package com.zaldarex.server.oslc.server.automation.id;

import com.google.common.base.Joiner;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

/**
 * Token "scenario$domainId$environmentName$scenarioId".
 */
public class ScenarioUniqueId extends UniqueId {
	private final ScenarioId scenarioId;

	ScenarioUniqueId(ScenarioReference scenarioReference) throws InvalidIdTokenException {
		this(scenarioReference.getLogicalIdentifier());
	}

	private ScenarioUniqueId(ScenarioId scenarioId) throws InvalidIdTokenException {
		super(Joiner.on(SEPARATOR).join(
				Types.SCENARIO.typeString,
				scenarioId.environmentId.domainId.id,
				scenarioId.environmentId.name, scenarioId.id));
		this.scenarioId = scenarioId;
	}

	ScenarioUniqueId(String uniqueId) throws InvalidIdTokenException {
		super(uniqueId);
		// split takes a regular expression, and the backslash makes the separator literal, so
		// scenario$7$dev$42 gives domain 7, environment dev and scenario 42.
		String[] tokens = uniqueId.split("\\" + SEPARATOR);
		if (tokens.length != 4) {
			throw new InvalidIdTokenException(uniqueId);
		}
		// A non-numeric domain or scenario part is reported as an invalid token, the same as a
		// wrong part count.
		try {
			this.scenarioId = new ScenarioId(new EnvironmentId(Long.parseLong(tokens[1]), tokens[2]),
					Long.parseLong(tokens[3]));
		} catch (NumberFormatException e) {
			throw new InvalidIdTokenException(uniqueId);
		}
	}

	public ScenarioId getScenarioId() {
		return scenarioId;
	}
}
