package com.zaldarex.server.vie.server.project;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.vie.comms.deployment1.Component;
import com.zaldarex.vie.comms.deployment1.DatabaseComponent;
import com.zaldarex.vie.comms.deployment1.Environment;
import com.zaldarex.vie.comms.deployment1.Operation;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms.deployment1.ServiceComponent;
import com.zaldarex.vie.comms.deployment1.Stub;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Utility for parsing a {@link ProjectMetadata} structure
 * into the constituent data model elements used by the server.
 * <p/>
 * This only does the parsing, so values are attached to the relevant domain/environment.
 * It does not do any validation, so users should ensure that any structural or business rule
 * constraints are satisfied before attempting to action the parsed values.
 */
public class ProjectMetadataParser {

    private final DomainId domainId;

    private final ProjectMetadata metadata;

    /**
     * Construct a parser
     * @param domainId The current domain
     * @param metadata The deployment descriptor to parse
     */
    public ProjectMetadataParser(final DomainId domainId, final ProjectMetadata metadata) {
        super();
        this.domainId = domainId;
        this.metadata = metadata;
    }

    /**
     * Construct a parser
     * @param domainId The current domain
     * @param metadata The deployment descriptor to parse
     */
    public ProjectMetadataParser(final Long domainId, final ProjectMetadata metadata) {
        // Unboxes the id, so a null domainId throws NullPointerException.
        this(new DomainId(domainId.longValue()), metadata);
    }

    public DomainId getDomainId() {
        return this.domainId;
    }

    /**
     * Get list of environments defined in the deployment descriptor
     * @return The environment details as domain environment ids
     */
    public List<EnvironmentId> getEnvironments() {
        // Every environment is tied to this parser's domain, whatever domain the metadata names;
        // duplicate names are kept.
        List<EnvironmentId> environmentIds = new ArrayList<EnvironmentId>(metadata.getDomain().getEnvironments().size());

        for (Environment e : metadata.getDomain().getEnvironments()) {
            EnvironmentId envId = new EnvironmentId(this.domainId, e.getName());
            environmentIds.add(envId);
        }

        return environmentIds;
    }

    /**
     * Parse all of the  service components hierarchy from the deployment descriptor
     * @return A list of service components
     */
    public List<ServiceComponent> getServiceComponents() {
        // Depth-first pre-order: a parent comes before its children, and siblings keep their
        // metadata order.
        List<ServiceComponent> components = new LinkedList<ServiceComponent>();

        for (Component comp : metadata.getComponents()) {
            recurseServiceComponentTree(comp, components);
        }

        return components;
    }

    private void recurseServiceComponentTree(final Component comp, final List<ServiceComponent> components) {

        if (comp instanceof ServiceComponent) {
            ServiceComponent svcComponent = (ServiceComponent) comp;
            components.add(svcComponent);
        }

        // The walk continues below non-service components too, so a service nested under a
        // database component is still found.
        for (Component child : comp.getChildren()) {
            recurseServiceComponentTree(child, components);
        }
    }

    /** 
     * Get just the root database components
     */
    public List<DatabaseComponent> getRootDBComponents() {
        List<DatabaseComponent> components = new LinkedList<DatabaseComponent>();

        for (Component comp : metadata.getComponents()) {
            if (comp instanceof DatabaseComponent) {
                DatabaseComponent dbComponent = (DatabaseComponent) comp;
                components.add(dbComponent);
            }
        }

        return components;
    }

    /** 
     * Get any database components that are attached directly under a service component
     */
    public List<DatabaseComponent> getDBComponents(final ServiceComponent parent) {
        // Looks at direct children only. A database component nested under another child is not
        // returned.
        List<DatabaseComponent> components = new LinkedList<DatabaseComponent>();

        for (Component comp : parent.getChildren()) {
            if (comp instanceof DatabaseComponent) {
                DatabaseComponent dbComponent = (DatabaseComponent) comp;
                components.add(dbComponent);
            }
        }

        return components;
    }

    /** 
     * Parse all of the database components hierarchy from the deployment descriptor
     * @return A list of database components
     */
    public List<DatabaseComponent> getDBComponents() {
        List<DatabaseComponent> components = new LinkedList<DatabaseComponent>();

        for (Component comp : metadata.getComponents()) {
            recurseDatabaseComponentTree(comp, components);
        }

        return components;
    }

    private void recurseDatabaseComponentTree(final Component comp, final List<DatabaseComponent> components) {

        if (comp instanceof DatabaseComponent) {
            DatabaseComponent dbComponent = (DatabaseComponent) comp;
            components.add(dbComponent);
        }

        for (Component child : comp.getChildren()) {
            recurseDatabaseComponentTree(child, components);
        }
    }

    /**
     * Get the stubs defined for the project
     * @return The stubs list
     */
    public List<Stub> getStubs() {
        List<Stub> stubs = new LinkedList<Stub>();

        for (Component component : metadata.getComponents()) {
            recurseStubTree(component, stubs);
        }

        return stubs;
    }

    /**
     * Each component contributes its own stubs first, then, for a service, the stubs of each of
     * its operations, then those of its children. The same order applies at every level.
     */
    private void recurseStubTree(final Component component, final List<Stub> stubs) {
        stubs.addAll(component.getStubs());
        if (component instanceof ServiceComponent) {
            ServiceComponent svc = (ServiceComponent) component;
            for (Operation child : svc.getOperations()) {
                stubs.addAll(child.getStubs());
            }
        }

        for (Component child : component.getChildren()) {
            recurseStubTree(child, stubs);
        }
    }

    /**
     * Get the original source metadata description, if required 
     */
    public ProjectMetadata getSourceMetadata() {
        return metadata;
    }
}
