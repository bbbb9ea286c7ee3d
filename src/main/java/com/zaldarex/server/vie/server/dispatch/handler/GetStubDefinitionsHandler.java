/*
 * Gathers the stub definitions in one domain environment that belong to the component, operation
 * or database named in the action. It runs one filtered read per item present, merges the hits,
 * and converts them for the client. The three lookups share one filter builder, so each later
 * lookup resets the fields an earlier one could have left behind.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.dispatch.WireStubFactory;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.shared.action.GetStubDefinitionsAction;
import com.zaldarex.server.vie.shared.action.GetStubDefinitionsResult;
import com.zaldarex.server.vie.shared.datamodel.WireComponent;
import com.zaldarex.server.vie.shared.datamodel.WireDatabase;
import com.zaldarex.server.vie.shared.datamodel.WireOperation;
import com.zaldarex.server.vie.shared.datamodel.WireStubDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetStubDefinitionsHandler
 extends BaseHandler<GetStubDefinitionsAction, GetStubDefinitionsResult> {

    private final ProjectReadService readService;
    private final WireStubFactory factory;

    public GetStubDefinitionsHandler(
        final ProjectReadService readService) {
        this.readService = readService;
        this.factory = new WireStubFactory();
    }

    @Override
    public GetStubDefinitionsResult execute(
        final GetStubDefinitionsAction action, final ExecutionContext context)
        throws DispatchException {

        WireOperation wireOperation = action.getWireOperation();
        WireComponent wireComponent = action.getWireComponent();
        WireDatabase wireDatabase = action.getWireDatabase();

        // An insertion-ordered set: a stub returned by more than one lookup appears once, at its
        // first position, as judged by StubDefinition equality.
        Set<StubDefinition> stubs = new LinkedHashSet<StubDefinition>();

        ProjectReadService.StubDefinitionFilter.Builder filter = ProjectReadService.StubDefinitionFilter.builder();
        // Domain and environment are read without null checks, so the action must always carry
        // both.
        filter.domainId(action.getDomain().id);
        filter.environmentName(action.getEnvironment().name);

        if (wireComponent != null) {
            filter.componentName(wireComponent.getName());
            stubs.addAll(readService.findStubs(filter.build()));
        }

        if (wireOperation != null) {
            // This overwrites any component name from the component lookup; the operation name is
            // set here for the first time.
            filter.componentName(wireOperation.getComponent().getName());
            filter.operationName(wireOperation.getName());
            stubs.addAll(readService.findStubs(filter.build()));
        }

        if (wireDatabase != null) {
            if (wireDatabase.getComponent() != null) {
                filter.componentName(wireDatabase.getComponent().getName());
            } else {
                // Clear any component name left over from the earlier lookups
                filter.componentName(null);
            }
            // The database name goes into the operation-name field, replacing any operation name
            // from the previous lookup.
            filter.operationName(wireDatabase.getName());
            stubs.addAll(readService.findStubs(filter.build()));
        }

        // Convert the found stubs to their wire form
        Collection<WireStubDefinition> wireStubs = new ArrayList<WireStubDefinition>(stubs.size());
        for (StubDefinition definition : stubs) {
             // One wire definition is made per merged stub, keeping the set's order.
             wireStubs.add(factory.create(definition));
        }
        
        return new GetStubDefinitionsResult(wireStubs);
    }

}
