/*
 * Builds the domain and environment tree for the client. Domains from the service are sorted by
 * name, ignoring case, and converted to wire form. For each domain its environments are fetched,
 * sorted the same way and reduced to name-only wire objects. The result pairs the ordered domain
 * list with a map from each wire domain to its ordered environments.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.dispatch.WireDomainFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.action.GetDomainsAndEnvironmentsAction;
import com.zaldarex.server.container.shared.action.GetDomainsAndEnvironmentsResult;
import com.zaldarex.server.container.shared.datamodel.WireDomain;
import com.zaldarex.server.container.shared.datamodel.WireEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetDomainsAndEnvironmentsHandler extends
		ContainerBaseHandler<GetDomainsAndEnvironmentsAction, GetDomainsAndEnvironmentsResult> {

	private final DomainService domainService;
	private final WireDomainFactory wireDomainFactory;

	public GetDomainsAndEnvironmentsHandler(DomainService domainService) {
		this.domainService = domainService;
		wireDomainFactory = new WireDomainFactory(domainService);
	}

	@Override
	public GetDomainsAndEnvironmentsResult execute(final GetDomainsAndEnvironmentsAction action,
			final ExecutionContext context) throws DispatchException {
		List<Domain> toSend = domainService.getDomains();
		// Sorts the list returned by getDomains in place, ignoring case, so alpha comes before
		// Beta, which a plain compareTo would reverse.
		Collections.sort(toSend, new Comparator<Domain>() {
			@Override
			public int compare(Domain o1, Domain o2) {
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		});
		List<WireDomain> toSendWire = new ArrayList<WireDomain>(toSend.size());
		// Keyed by the same WireDomain objects placed in toSendWire, so the list gives the display
		// order and the map gives each domain's environments.
		Map<WireDomain, List<WireEnvironment>> environmentMap = new HashMap<WireDomain, List<WireEnvironment>>();
		for (Domain domain : toSend) {
			WireDomain wireDomain = wireDomainFactory.toWireDomain(domain);
			toSendWire.add(wireDomain);
			Set<Environment> envs = domainService.getEnvironments(domain);
			// The environments arrive as a set, so they are copied into a list to get a stable,
			// name-based order.
			List<Environment> sortedEnvs = new ArrayList<Environment>(envs);
			Collections.sort(sortedEnvs, new Comparator<Environment>() {
				@Override
				public int compare(Environment o1, Environment o2) {
					return o1.getName().compareToIgnoreCase(o2.getName());
				}
			});
			List<WireEnvironment> sortedWireEnvs = new ArrayList<WireEnvironment>(sortedEnvs.size());
			for (Environment environment : sortedEnvs) {
				// Only the environment name is carried over to the wire form.
				WireEnvironment e = new WireEnvironment(environment.getName());
				sortedWireEnvs.add(e);
			}
			environmentMap.put(wireDomain, sortedWireEnvs);
		}
		GetDomainsAndEnvironmentsResult result = new GetDomainsAndEnvironmentsResult(toSendWire, environmentMap);
		return result;
	}
}
