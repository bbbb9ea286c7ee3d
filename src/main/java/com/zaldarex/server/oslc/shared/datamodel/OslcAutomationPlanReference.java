/*
 * Points at one automation plan by environment and token; scenario tells whether the token names a
 * scenario or a stub, and toString yields the token alone.
 */
package com.zaldarex.server.oslc.shared.datamodel;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;

import java.io.Serializable;

/**
 * An automation plan (a stub or a scenario) by its unique id token.
 */
public class OslcAutomationPlanReference implements Serializable {

	private static final long serialVersionUID = 1L;

	public EnvironmentId environmentId;
	public String id;
	public String name;
	public boolean scenario;

	@SuppressWarnings("unused")
	OslcAutomationPlanReference() {
		// Serialization
	}

	public OslcAutomationPlanReference(EnvironmentId environmentId, String id, String name, boolean scenario) {
		this.environmentId = environmentId;
		this.id = id;
		this.name = name;
		this.scenario = scenario;
	}

	/**
	 * Prints only the token, so the name and environment do not appear in the text.
	 */
	@Override
	public String toString() {
		return id;
	}
}
