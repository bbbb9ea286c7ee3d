/*
 * Shows a project's environment names as one comma-separated string in a table column.
 */
package com.zaldarex.server.vie.client.view.domainprojects;

import com.google.gwt.user.cellview.client.TextColumn;
import com.zaldarex.server.vie.client.datamodel.Project;

/**
 * Lists the environments a project is published to.
 */
public class ProjectEnvironmentsColumn extends TextColumn<Project> {

    @Override
    public String getValue(Project project) {
        StringBuilder builder = new StringBuilder();
        for (String environment : project.getEnvironmentNames()) {
            // The separator is skipped before the first name, so "dev" then "test" gives "dev,
            // test". An empty list gives "".
            builder.append(builder.length() == 0 ? "" : ", ").append(environment);
        }
        return builder.toString();
    }
}
