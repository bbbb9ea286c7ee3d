/*
 * Checks which dashboard row types reach each visitor adapter's single overridden visit method.
 * Each row is built directly and given one of two visitors through accept: the first answers for
 * rows it treats as Stubbable, the second for StubInstance rows. Rows not routed to that method
 * produce null, which the tests rely on to tell the categories apart. All rows share one
 * EnvironmentDetails instance so that identity can be checked.
 */
package com.zaldarex.server.vie.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorStubInstanceAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorStubbableAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Scenario;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.ScenariosVirtualComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperationStubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StubInstance;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Stubbable;
import com.zaldarex.server.vie.shared.datamodel.ScenarioReference;

import org.junit.jupiter.api.Test;

/**
 * Which dashboard rows the stubbable and stub-instance visitors pick out.
 */
class DashboardRowModelTest {

    /**
     * One instance per test object, so assertSame can prove a row returns the exact environment it
     * was given.
     */
    private final EnvironmentDetails environment = new EnvironmentDetails("env");

    /**
     * Only visit(Stubbable) is overridden; any other row goes to the adapter's default, which the
     * tests expect to return null.
     */
    private static final DashboardRowVisitorStubbableAdapter<String> STUBBABLE = new DashboardRowVisitorStubbableAdapter<String>() {
        @Override
        public String visit(final Stubbable stubbable) {
            // The answer depends on hasStubDefinitions, so the constructor's boolean decides
            // between "stubs" and "none".
            return stubbable.hasStubDefinitions() ? "stubs" : "none";
        }
    };

    /**
     * Only visit(StubInstance) is overridden, so only stub instance rows give a non-null name.
     */
    private static final DashboardRowVisitorStubInstanceAdapter<String> STUB = new DashboardRowVisitorStubInstanceAdapter<String>() {
        @Override
        public String visit(final StubInstance stub) {
            return stub.getName();
        }
    };

    @Test
    void componentsOperationsAndDatabasesAreStubbable() {
        assertEquals("stubs", new StandardComponent("c", true, environment).accept(STUBBABLE));
        // An operation built with false still counts as Stubbable; it just reports no stub
        // definitions.
        assertEquals("none", new StandardOperation("o", false, environment).accept(STUBBABLE));
        assertEquals("stubs", new DatabaseComponent("d", true, environment).accept(STUBBABLE));
    }

    @Test
    void scenarioAndStubRowsAreNotStubbable() {
        final DashboardRow scenario = new Scenario(new ScenarioReference("s"), environment, true);
        // Null means the scenario row never reached visit(Stubbable).
        assertNull(scenario.accept(STUBBABLE));
        assertNull(new ScenariosVirtualComponent("Running", environment).accept(STUBBABLE));
        // A database stub instance is not Stubbable even though a database component is.
        assertNull(new DatabaseStubInstance("db 1.0", null, null, null, environment).accept(STUBBABLE));
    }

    @Test
    void bothStubKindsReachTheStubInstanceVisit() {
        // The name is the second argument, so "op 1.0" comes back, not "1".
        assertEquals("op 1.0", new StandardOperationStubInstance("1", "op 1.0", null, null, null, null, environment, false).accept(STUB));
        assertEquals("db 1.0", new DatabaseStubInstance("db 1.0", null, null, null, environment).accept(STUB));
        // A component reaches neither visit of this adapter, so the default null comes back.
        assertNull(new StandardComponent("c", true, environment).accept(STUB));
    }

    @Test
    void everyRowKnowsItsEnvironment() {
        assertSame(environment, new Scenario(new ScenarioReference("s"), environment, false).getEnvironment());
        assertSame(environment, new StandardOperation("o", true, environment).getEnvironment());
    }
}
