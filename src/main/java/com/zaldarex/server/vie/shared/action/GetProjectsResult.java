package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.vie.shared.datamodel.WireProject;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Returns the projects list, and getProjects hands back the same list reference the constructor
 * received.
 */
public class GetProjectsResult implements Result {

    private List<WireProject> projects;

    GetProjectsResult() {
    }

    public GetProjectsResult( List<WireProject> projects ) {
        this.projects = projects;
    }

    public List<WireProject> getProjects() {
        return projects;
    }


}
