package com.zaldarex.server.container.server.discovery;

/**
 * typeName becomes an RDF property local name in the rtcp namespace. resourceURI is appended to
 * the base URI after a "/", so it has no leading slash.
 */
public enum ServiceDefinition {
	Authentication("auth", "auth/discovery", "Auth services discovery"),
	Domains("domains", "rest/domains", "Domain related services"),
	Vocab("vocabularies", "rest/vocab/", "RDF vocabularies"),
	Detail("detail", "discovery/detail", "RTCP Details e.g. version, buildid");

	private String typeName;
	private String resourceURI;
	private String title;

	ServiceDefinition(final String typeName, final String resourceURI,
			final String title) {
		this.typeName = typeName;
		this.resourceURI = resourceURI;
		this.title = title;
	}

	/**
	 * 
	 * @return type name, used as the RDF property name (e.g. auth, domains)
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * 
	 * @return RTCP URI used to retrieve this particular service type.
	 */
	public String getResourceURI() {
		return resourceURI;
	}

	/**
	 * 
	 * @return a short title describing what can be retrieved from the server
	 *         e.g. 'Domain related services'
	 */
	public String getTitle() {
		return title;
	}
}
