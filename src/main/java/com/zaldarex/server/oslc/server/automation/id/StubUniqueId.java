/*
 * Identifies one stub plan by a "$"-joined token of the form stub$env$artifact$stubId, built
 * either from the parts of a stub definition or by splitting a stored token back into its parts.
 */
package com.zaldarex.server.oslc.server.automation.id;

import com.google.common.base.Joiner;
import com.zaldarex.server.vie.server.StubDefinition;

public class StubUniqueId extends UniqueId {
	private final String envName;
	private final String uniqueProjectIdentifier;
	private final String id;

	/**
	 * The first constructor joins the type string, environment, artifact id and stub id, so "dev",
	 * "p1" and stub id "s7" give "stub$dev$p1$s7".
	 */
	StubUniqueId(String envName, String artifactId, StubDefinition stubDefinition) throws InvalidIdTokenException {
		super(Joiner.on(SEPARATOR).join(
				Types.STUB.typeString,
				envName, artifactId, stubDefinition.id));
		this.envName = envName;
		this.uniqueProjectIdentifier = artifactId;
		this.id = stubDefinition.id;
	}

	StubUniqueId(String uniqueId) throws InvalidIdTokenException {
		super(uniqueId);
		// The separator is escaped because split takes a regex. An environment name or id that
		// contains "$" yields more than four tokens and is rejected, and "stub$dev$p1$" yields
		// three because split drops trailing empty strings.
		String[] tokens = uniqueId.split("\\" + SEPARATOR);
		if (tokens.length != 4) {
			throw new InvalidIdTokenException(uniqueId);
		}
		this.envName = tokens[1];
		this.uniqueProjectIdentifier = tokens[2];
		this.id = tokens[3];
	}

	public String getUniqueProjectIdentifier() {
		return uniqueProjectIdentifier;
	}

	public String getId() {
		return id;
	}

	public String getEnvName() {
		return envName;
	}

}
