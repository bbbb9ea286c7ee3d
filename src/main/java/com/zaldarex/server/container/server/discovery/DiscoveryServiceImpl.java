/*
 * Holds the base URL given at construction, with one trailing slash removed, and reports every
 * ServiceDefinition constant, in declaration order, as the available services.
 */
package com.zaldarex.server.container.server.discovery;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryServiceImpl implements DiscoveryService {

	/**
	 * base rtcp url e.g. http://rtcp.example:8080/rtcp without a trailing
	 * slash
	 */
	private String rtcpBaseURL;

	public DiscoveryServiceImpl(final String rtcpBaseURL) {
		if (rtcpBaseURL == null) {
			throw new IllegalStateException("base URL must not be null");
		}
		if (rtcpBaseURL.endsWith("/")) {
			this.rtcpBaseURL = rtcpBaseURL.substring(0, rtcpBaseURL.length() - 1);
		} else {
			this.rtcpBaseURL = rtcpBaseURL;
		}
	}

	@Override
	public List<ServiceDefinition> getServices() {
		ServiceDefinition[] values = ServiceDefinition.values();
		List<ServiceDefinition> result = new ArrayList<ServiceDefinition>(values.length);
		for (ServiceDefinition serviceDefinition : values) {
			result.add(serviceDefinition);
		}
		return result;
	}

	@Override
	public String getBaseURI() {
		return this.rtcpBaseURL;
	}

}
