/*
 * Shows the names of a project's stubs as one comma-separated string in a table column.
 */
package com.zaldarex.server.vie.client.view.domainprojects;

import com.google.gwt.user.cellview.client.TextColumn;
import com.zaldarex.server.vie.client.datamodel.Project;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;

/**
 * Lists the stubs a project holds.
 */
public class ProjectStubsColumn extends TextColumn<Project> {

    @Override
    public String getValue(Project project) {
        StringBuilder builder = new StringBuilder();
        for (StubDefinition stub : project.getStubs()) {
            // A separator is added only once text exists, so stubs "a" and "b" give "a, b". No
            // stubs give "".
            builder.append(builder.length() == 0 ? "" : ", ").append(stub.getName());
        }
        return builder.toString();
    }
}
