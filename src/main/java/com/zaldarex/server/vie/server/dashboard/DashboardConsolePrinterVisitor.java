/*
 * Writes an indented text outline of a dashboard to standard output. Starting from the dashboard's
 * components, it goes down into their operations, then each operation's stub links, the definition
 * each link points to, and that definition's instances; projects are not visited. The indentation
 * grows with depth, for example "Component: Orders", then "    Op: create", "         Stub: s
 * (1.0)" and "             Inst: g - (id)".
 */
package com.zaldarex.server.vie.server.dashboard;

import com.zaldarex.server.vie.server.model.vie1.Component;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Operation;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubLink;
import com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch;

import java.util.Iterator;

/**
 * Visitor that prints the dashboard information to the console.
 */
public class DashboardConsolePrinterVisitor extends Vie1Switch<Object> {

    /**
     * Shared non-null marker returned by the cases; the callers in this class ignore the result.
     */
    private static final Object DONE = new Object();

    public DashboardConsolePrinterVisitor() {
    }

    @Override
    public Object caseDashboard(final Dashboard dashboard) {
        System.out.println("Dashboard:");
        Iterator<Component> it = dashboard.getComponents().iterator();
        while (it.hasNext()) {
            Component component = it.next();
            doSwitch(component);
        }

        return DONE;
    }

    @Override
    public Object caseStubDefinition(final StubDefinition stubDefinition) {
        // A definition reached from several links is printed once per link, with its instances
        // listed each time.
        String format = String.format("         Stub: %s (%s)", stubDefinition.getName(), stubDefinition.getVersion());
        System.out.println(format);
        Iterator<StubInstance> instanceIterator = stubDefinition.getInstances().iterator();
        while (instanceIterator.hasNext()) {
            StubInstance stubInstance = instanceIterator.next();
            doSwitch(stubInstance);
        }

        // Unlike the other cases, this returns the base switch's result for the definition instead
        // of DONE.
        return super.caseStubDefinition(stubDefinition);
    }

    @Override
    public Object caseComponent(final Component component) {
        System.out.println("Component: " + component.getName());
        Iterator<Operation> it = component.getOperations().iterator();
        while (it.hasNext()) {
            Operation operation = it.next();
            doSwitch(operation);
        }

        return DONE;
    }

    @Override
    public Object caseOperation(final Operation operation) {
        System.out.println("    Op: " + operation.getName());
        Iterator<StubLink> it = operation.getStubLinks().iterator();
        while (it.hasNext()) {
            StubLink stubLink = it.next();
            doSwitch(stubLink);
        }

        return DONE;
    }

    @Override
    public Object caseStubInstance(final StubInstance stubInstance) {
        String format = String.format("             Inst: %s - (%s)", stubInstance.getGroupName(), stubInstance.getStubInstanceUUID());
        System.out.println(format);
        return DONE;
    }

    @Override
    public Object caseStubLink(final StubLink stubLink) {
        // Definitions are printed only through this link case, since components and operations
        // never hand a definition to doSwitch directly.
        StubDefinition defintion = stubLink.getStubDefinition();
        doSwitch(defintion);
        return DONE;
    }
}
