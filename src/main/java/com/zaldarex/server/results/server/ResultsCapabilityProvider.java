/*
 * Publishes one "modules/results" capability whose "view" child is built on demand by a factory:
 * the child appears only when this provider was created as licensed and the domain service reports
 * a valid state, and otherwise the child map is empty.
 */
package com.zaldarex.server.results.server;

import com.zaldarex.server.container.server.capability.CapabilityCreator;
import com.zaldarex.server.container.server.capability.CapabilityProvider;
import com.zaldarex.server.container.server.capability.ServerCapabilityFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.capability.CapabilityContext;
import com.zaldarex.server.container.shared.capability.MutableCapability;

import java.util.Collections;
import java.util.Map;

public class ResultsCapabilityProvider implements CapabilityProvider
{
	private final DomainService domainService;
    /**
     * Fixed at construction, so unlike the domain state it cannot change for the life of this
     * provider.
     */
    private final boolean isLicensed;

    private ResultsCapabilityProvider( final DomainService domainService, final boolean isLicensed)
    {
    	this.domainService = domainService;
    	this.isLicensed = isLicensed;
    }

    @Override
    public Map<String, MutableCapability> getCapabilities(final CapabilityCreator service)
    {
    	return Collections.singletonMap( "modules/results",
                                         service.makeCapability( new ServerCapabilityFactory() {
									@Override
									public Map<String, MutableCapability> getCapabilities( CapabilityContext context )
									{
										// This is checked on every factory call, so a change in
										// domain state shows up without rebuilding the capability;
										// when isLicensed is false, hasValidState is never called.
										if (isLicensed && domainService.hasValidState()) {
											return Collections.singletonMap("view", service.makeCapability());
										} else {
											return Collections.emptyMap();
										}
									}
								} , false ) );
	}

}
