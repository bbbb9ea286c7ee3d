package com.zaldarex.server.oslc.shared.datamodel;

import java.io.Serializable;

/**
 * A stub offered as an automation plan: its unique id token, name and the URI of that plan.
 */
public class OslcStubDefinitionReference implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String uri;

	@SuppressWarnings("unused")
	OslcStubDefinitionReference() {
		// Serialization
	}

	public OslcStubDefinitionReference(String id, String name, String uri) {
		this.id = id;
		this.name = name;
		this.uri = uri;
	}
}
