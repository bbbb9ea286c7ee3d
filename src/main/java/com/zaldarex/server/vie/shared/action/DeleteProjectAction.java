/*
 * Requests deletion of a project within a domain, with a flag saying whether stubs are stopped;
 * private fields with getters only make it unchangeable after construction.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseUserAction;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.vie.shared.datamodel.WireProject;

public class DeleteProjectAction extends BaseUserAction<DeleteProjectResult> {


    private DomainDetails domainDetails;
    private WireProject wireProject;
    private boolean stopStubs;
    
    /**
     * Leaves both references null and stopStubs false; code outside the package must use the
     * three-argument constructor.
     */
    DeleteProjectAction() {

    }

    public DeleteProjectAction(DomainDetails domainDetails, WireProject wireProject, boolean stopStubs) {
        this.domainDetails = domainDetails;
        this.wireProject = wireProject;
        this.stopStubs = stopStubs;
    }

    public DomainDetails getDomain() {
        return domainDetails;
    }

    public WireProject getProject() {
        return wireProject;
    }

    public boolean isStopStubs() {
        return stopStubs;
    }


}
