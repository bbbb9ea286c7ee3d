package com.zaldarex.server.oslc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.oslc.shared.action.CreateAutomationRequestAction;
import com.zaldarex.server.oslc.shared.action.GetOslcAutomationPlanStubStartupDetailsAction;
import com.zaldarex.server.oslc.shared.datamodel.OslcAutomationPlanReference;
import com.zaldarex.server.testing.RunningServer;

import java.util.List;

import net.customware.gwt.dispatch.server.ActionHandler;
import net.customware.gwt.dispatch.server.DefaultActionHandlerRegistry;
import net.customware.gwt.dispatch.server.Dispatch;
import net.customware.gwt.dispatch.server.SimpleDispatch;
import net.customware.gwt.dispatch.shared.Action;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The OSLC dispatch actions, run by the handlers of the "oslc.handlers" list: plan ids that name no
 * stub, and a request that names neither a stub nor a scenario.
 */
class OslcActionsTest {

    private static Dispatch dispatch;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void registerHandlers() {
        RunningServer.url();
        final DefaultActionHandlerRegistry registry = new DefaultActionHandlerRegistry();
        for (final ActionHandler<?, ?> handler : (List<ActionHandler<?, ?>>) ApplicationContextProvider.getProvider()
                .getApplicationContext().getBean("oslc.handlers")) {
            registry.addHandler(handler);
        }
        dispatch = new SimpleDispatch(registry);
    }

    private static String failure(final Action<?> action) {
        return assertThrows(ServerSideException.class, () -> dispatch.execute(action)).getMessage();
    }

    private static GetOslcAutomationPlanStubStartupDetailsAction plan(final String id) {
        return new GetOslcAutomationPlanStubStartupDetailsAction(new OslcAutomationPlanReference(new EnvironmentId(1, "dev"), id, "plan", false));
    }

    @Test
    void stubStartupDetailsNeedAPlanOfAPublishedStub() {
        assertEquals("Cannot load stub details", failure(plan("scenario$1$dev$7")));
        assertEquals("No stub found with id 42", failure(plan("stub$dev$project$42")));
    }

    @Test
    void anAutomationRequestMustNameAStubOrAScenario() {
        assertEquals("Neither stub nor scenario selection was received by the server",
                failure(new CreateAutomationRequestAction(new DomainId(1L), null, null)));
    }
}
