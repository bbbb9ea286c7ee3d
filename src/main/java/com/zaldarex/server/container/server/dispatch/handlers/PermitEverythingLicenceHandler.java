/*
 * Implements the licence handler contract with no limits. At construction it registers itself with
 * the domain service, gives it KEY and clears the domain limit. Its getters return null for the
 * domain limit, the expiry and the agent count, which LicenceHandler uses for the '*' wildcard and
 * for 30 or more days left. Setting a key through execute is refused with a message, and isEnabled
 * reports false.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.action.SetAction;
import com.zaldarex.server.container.shared.action.SetResult;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.dispatch.SetException;
import com.zaldarex.server.container.shared.tuple.Pair;

import java.io.IOException;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class PermitEverythingLicenceHandler extends ContainerBaseHandler<SetAction, SetResult> implements ILicenceHandler {

    /**
     * A distinct String instance that is given to the domain service and returned by load, so no
     * key file is read.
     */
    private static final String KEY = new String();


    public PermitEverythingLicenceHandler(String workingDirectory,
            DomainService domainService, AuditService auditService) {

        domainService.setLicenceHandler(this);
        domainService.setKey(KEY);
        domainService.setDomainLimit(null);
    }


    @Override
    public String load() throws IOException {
        return KEY;
    }

    @Override
    public Pair<Integer, Integer> getDomainLimitAndLicenceExpiry(String key) throws SetException {
        // A null limit means unlimited domains, and a null expiry means no expiry warning bucket.
        return new Pair<Integer, Integer>(null, null);
    }

    @Override
    public Long getAgents(String key) throws SetException {
        return null;
    }

    @Override
    public boolean isVieLicensed() {
        return true;
    }

    @Override
    public Permission getRequiredPermission() {
        return Permission.SECURITY_ADMIN;
    }

    @Override
    public SetResult execute(SetAction action, ExecutionContext context)
            throws DispatchException {
        return new SetResult("License keys are not in use");
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

}
