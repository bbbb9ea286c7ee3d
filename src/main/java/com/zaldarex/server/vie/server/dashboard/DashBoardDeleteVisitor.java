package com.zaldarex.server.vie.server.dashboard;

import com.zaldarex.server.vie.server.model.vie1.Component;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Operation;
import com.zaldarex.server.vie.server.model.vie1.Project;
import com.zaldarex.server.vie.server.model.vie1.ProjectLink;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch;

import java.util.Iterator;
import java.util.List;

/**
 * This switch will delete a project from the dashboard.
 * 
 * It accepts the id of the Project.
 * 
 * - Any components and operations that have a single reference to the
 * to-be-deleted Project will also be deleted
 * - Otherwise, the operations of the component that only reference the
 * to-be-deleted Project will be deleted.
 */
public class DashBoardDeleteVisitor extends Vie1Switch<Boolean> {

    private static final Boolean DONE = Boolean.TRUE;
    private final String projectId;

    public DashBoardDeleteVisitor(final String projectId) {
        this.projectId = projectId;
    }

    /**
     * Removes at most one project, the first whose id matches. Its stub definitions are cleared
     * through caseProject before it is unlinked from the dashboard.
     */
    @Override
    public Boolean caseDashboard(final Dashboard dashboard) {

        List<Project> projects = dashboard.getProjects();
        Iterator<Project> it = projects.iterator();
        while (it.hasNext()) {
            Project project = it.next();
            if (projectId.equals(project.getUniqueProjectIdentifier())) {
                doSwitch(project);
                // Removal goes through the iterator to avoid ConcurrentModificationException. The
                // break means a second project with the same id stays.
                it.remove();
                break;
            }

        }

        // iterate the components
        Iterator<Component> componentIterator = dashboard.getComponents().iterator();
        while (componentIterator.hasNext()) {
            Component component = componentIterator.next();
            List<ProjectLink> projectLinks = component.getProjectLinks();
            // A component with exactly one link to this project is removed whole. A component with
            // one link to another project is left untouched. Components with zero or several links
            // only lose the operations linked solely to this project.
            if (projectLinks.size() == 1) {
                // it's got only a single reference to a project
                // is the refernce to our project?
                if (projectLinks.get(0).getProject().getUniqueProjectIdentifier().equals(projectId)) {
                    // caseComponent prunes its operations first, although the component itself is
                    // removed straight after.
                    doSwitch(component);
                    // remove its projectLinks first
                    projectLinks.clear();
                    componentIterator.remove();
                }
            } else {
                doSwitch(component);
            }

        }

        return DONE;

    }

    @Override
    public Boolean caseComponent(final Component component) {

        // iterate the operations
        Iterator<Operation> it = component.getOperations().iterator();
        while (it.hasNext()) {
            Operation operation = it.next();

            List<ProjectLink> projectLinks = operation.getProjectLinks();
            // Operations with zero links, several links, or one link to another project are kept.
            if (projectLinks.size() == 1 && projectLinks.get(0).getProject().getUniqueProjectIdentifier().equals(projectId)) {
                // it's got only a single reference to this project
                projectLinks.clear();
                // remove the operation
                it.remove();
            }
        }

        return DONE;
    }

    @Override
    public Boolean caseProject(final Project project) {

        // remove the stub definitions
        List<StubDefinition> stubDefs = project.getStubDefinitions();
        // Only the definitions are cleared here. The caller removes the project itself from the
        // dashboard.
        stubDefs.clear();

        return DONE;
    }

}
