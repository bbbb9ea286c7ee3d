/*
 * Plain data holder for a scenario, filled either through the no-arg constructor and setters or
 * through one of two constructors. Each constructor sets a different subset of the fields and
 * leaves the rest null. The getters and setters only read and write the fields, with no checks or
 * copies.
 */
package com.zaldarex.server.vie.server.rest.scenarios;

import com.zaldarex.server.vie.server.rest.stubs.Stub;
import com.zaldarex.server.vie.shared.datamodel.ScenarioStatus;

import java.util.List;

/**
 * A scenario. In a list it carries its names and link; read on its own it carries its status and
 * its stubs.
 */
public class Scenario {

	private String id;
	private String name;
	private String owner;
	private String href;
	private ScenarioStatus status;
	private List<Stub> stubs;

	public Scenario() {
	}

	/**
	 * List shape: status and stubs stay null.
	 */
	public Scenario(final String id, final String name, final String owner, final String href) {
		this.id = id;
		this.name = name;
		this.owner = owner;
		this.href = href;
	}

	/**
	 * Single shape: href stays null, and the stubs list is stored as passed rather than copied.
	 */
	public Scenario(final String id, final String name, final String owner, final ScenarioStatus status,
			final List<Stub> stubs) {
		this.id = id;
		this.name = name;
		this.owner = owner;
		this.status = status;
		this.stubs = stubs;
	}

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(final String owner) {
		this.owner = owner;
	}

	public String getHref() {
		return href;
	}

	public void setHref(final String href) {
		this.href = href;
	}

	public ScenarioStatus getStatus() {
		return status;
	}

	public void setStatus(final ScenarioStatus status) {
		this.status = status;
	}

	public List<Stub> getStubs() {
		return stubs;
	}

	public void setStubs(final List<Stub> stubs) {
		this.stubs = stubs;
	}
}
