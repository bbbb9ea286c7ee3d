/*
 * Shows a project's name and version joined by one space in a table column.
 */
package com.zaldarex.server.vie.client.view.domainprojects;

import com.google.gwt.user.cellview.client.TextColumn;
import com.zaldarex.server.vie.client.datamodel.Project;

/**
 * Shows a project's name and version.
 */
public class ProjectNameColumn extends TextColumn<Project> {

    @Override
    public String getValue(Project project) {
        // For name "orders" and version "2.1" this shows "orders 2.1".
        return project.getName() + " " + project.getVersion();
    }
}
