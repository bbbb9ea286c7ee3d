package com.zaldarex.vie.comms.auth;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The auth services discovery document: the base URL of the services and, for each service
 * offered, its identifying URI with its path under the base URL.
 */
public class AuthServiceRefs {

	private final String base;

	private final Map<String, String> services = new LinkedHashMap<String, String>();

	public AuthServiceRefs(final String base) {
		this.base = base;
	}

	public void add(final String service, final String path) {
		services.put(service, path);
	}

	@JsonProperty("base")
	public String getBase() {
		return base;
	}

	@JsonProperty("services")
	public Map<String, String> getServices() {
		return services;
	}
}
