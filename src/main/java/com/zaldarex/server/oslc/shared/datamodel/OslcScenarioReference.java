/*
 * Plain data carrier for one scenario shown as an automation plan: numeric id, name, owner,
 * environment, status and plan URI, set once by the full constructor and kept in public fields.
 */
package com.zaldarex.server.oslc.shared.datamodel;

import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;
import com.zaldarex.server.vie.shared.datamodel.ScenarioStatus;

import java.io.Serializable;

/**
 * A scenario offered as an automation plan, with the URI of that plan.
 */
public class OslcScenarioReference implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive long, so it is zero rather than null before it is assigned.
	 */
	public long id;
	public String name;
	public String owner;
	public EnvironmentReference environmentReference;
	public ScenarioStatus status;
	public String uri;

	@SuppressWarnings("unused")
	OslcScenarioReference() {
		// Serialization
	}

	public OslcScenarioReference(long id, String name, String owner, EnvironmentReference environmentReference,
			ScenarioStatus status, String uri) {
		this.id = id;
		this.name = name;
		this.owner = owner;
		this.environmentReference = environmentReference;
		this.status = status;
		this.uri = uri;
	}
}
