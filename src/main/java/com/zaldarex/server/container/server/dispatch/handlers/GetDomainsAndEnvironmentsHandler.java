/*
 * Builds the list of domains, and the environments of each domain, for the client. Visible domains
 * come from DomainService. If the action names a required permission, a domain is kept only when a
 * PermissionsService built for that domain under the action's security token grants it. The kept
 * domains are sorted by name ignoring case and converted to DomainDetails. Each domain's
 * environments are sorted the same way, converted, and stored in a map keyed by that DomainDetails
 * object. The result carries the ordered domain list together with this map.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.shared.action.GetDomainsAndEnvironmentsAction;
import com.zaldarex.server.container.shared.action.GetDomainsAndEnvironmentsResult;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.security.HasSecurityContext;
import com.zaldarex.vie.comms.proxy.util.Java5SafeIDNUtils;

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
    private final DomainService            domainService;
    private final PermissionsServiceFactory permissionsServiceFactory;
    

    /**
     * Created in the constructor from the same DomainService rather than passed in.
     */
    private final DomainDetailsFactory domainDetailsFactory;

    public GetDomainsAndEnvironmentsHandler(final DomainService domainService,
            final PermissionsServiceFactory permissionsServiceFactory){
        this.domainService = domainService;
        this.permissionsServiceFactory = permissionsServiceFactory;
        this.domainDetailsFactory = new DomainDetailsFactory(domainService);
    }

    @Override
    public GetDomainsAndEnvironmentsResult execute(final GetDomainsAndEnvironmentsAction action,
            final ExecutionContext context)
            throws DispatchException {
        List<Domain> visibleDomains = domainService.getDomains(action);
        List<Domain> toSend;
        // A null required permission means no filtering. The list the service returned is used as
        // is, and the sort below reorders that same list object in place.
        if (action.getRequiredPermission() == null) {
            toSend = visibleDomains;
        } else {
            toSend = new ArrayList<Domain>(visibleDomains.size());
            for (Domain domain : visibleDomains) {
                // A new SecurityContext pairs the caller's token with this domain's id, so the
                // permission is judged separately for each domain. For example, with three visible
                // domains, three permission services are built.
                HasSecurityContext securityContext = new SecurityContext(action.getSecurityToken(), new DomainId(
                        domain.getId()));
                PermissionsService permissionService = permissionsServiceFactory.getPermissionService(securityContext);
                if (permissionService.isPermissioned(action.getRequiredPermission())) {
                    toSend.add(domain);
                }
            }
        }

        Collections.sort(toSend, new Comparator<Domain>() {
            @Override
            public int compare(final Domain o1, final Domain o2) {
                // Names are compared with compareToIgnoreCase, so "alpha" sorts before "Beta", and
                // "beta" and "Beta" compare as equal.
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        List<DomainDetails> toSendWire = new ArrayList<DomainDetails>(toSend.size());
        Map<DomainDetails, List<EnvironmentDetails>> environmentMap = new HashMap<DomainDetails, List<EnvironmentDetails>>();
        for (Domain domain : toSend) {
            DomainDetails domainDetails = domainDetailsFactory.toDomainDetails(domain);
            // The database URL is passed through decodeHostWithinURI and written back onto the
            // details object before it is sent.
            domainDetails.databaseUrl = Java5SafeIDNUtils.decodeHostWithinURI(domainDetails.databaseUrl);
            toSendWire.add(domainDetails);

            // Environments come back as a Set with no order given here, so they are copied into a
            // list and sorted by name before conversion.
            Set<Environment> envs = domainService.getEnvironments(domain);
            List<Environment> sortedEnvs = new ArrayList<Environment>(envs);
            Collections.sort(sortedEnvs, new Comparator<Environment>() {
                @Override
                public int compare(final Environment o1, final Environment o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
            List<EnvironmentDetails> sortedWireEnvs = new ArrayList<EnvironmentDetails>(sortedEnvs.size());
            for (Environment environment : sortedEnvs) {
                EnvironmentDetails e = domainDetailsFactory.toEnvironmentDetails(environment);
                sortedWireEnvs.add(e);
            }
            // The key is the same DomainDetails instance that was added to toSendWire, which links
            // each domain in the list to its sorted environments.
            environmentMap.put(domainDetails, sortedWireEnvs);
        }
        return new GetDomainsAndEnvironmentsResult(toSendWire, environmentMap);
    }

    @Override
    public Permission getRequiredPermission() {
        return Permission.RTCP_VIEW;
    }

}
