/*
 * Tests the OSLC dispatch actions in two ways. Successful runs go over GWT-RPC with an admin token
 * that is fetched once. Error cases run on a SimpleDispatch built from the "oslc.handlers" bean,
 * so a handler's ServerSideException is thrown straight to the test. registerHandlers must run
 * before any test, because run and failure read the static rpc, token and dispatch fields that it
 * sets. The main test publishes a stub and starts an agent. It then issues automation requests for
 * the stub and for a scenario, and checks the reference name and URI returned for each.
 */
package com.zaldarex.server.oslc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.action.AuthenticationAction;
import com.zaldarex.server.container.shared.action.AuthenticationResult;
import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.oslc.shared.action.CreateAutomationRequestAction;
import com.zaldarex.server.oslc.shared.action.CreateAutomationRequestResult;
import com.zaldarex.server.oslc.shared.action.GetOslcAutomationPlanStubStartupDetailsAction;
import com.zaldarex.server.oslc.shared.action.GetOslcAutomationPlanStubStartupDetailsResult;
import com.zaldarex.server.oslc.shared.datamodel.OslcAutomationPlanReference;
import com.zaldarex.server.testing.GwtRpc;
import com.zaldarex.server.testing.RunningServer;
import com.zaldarex.server.vie.server.StubDefinition;
import com.zaldarex.server.vie.server.VieJobsTest;
import com.zaldarex.server.vie.server.project.ProjectReadService;
import com.zaldarex.server.vie.server.scenarios.ScenarioService;
import com.zaldarex.server.vie.shared.action.StartScenarioAction;
import com.zaldarex.server.vie.shared.action.StartStubAction;
import com.zaldarex.server.vie.shared.datamodel.AgentGroupCriteria;
import com.zaldarex.server.vie.shared.datamodel.ScenarioId;
import com.zaldarex.server.vie.shared.datamodel.StopStubsChoice;
import com.zaldarex.server.vie.shared.datamodel.StubConfigurationDetails;
import com.zaldarex.server.vie.shared.datamodel.StubDefinitionId;
import com.zaldarex.server.vie.shared.datamodel.StubDeploymentDescriptorGroup;

import java.net.http.HttpRequest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.customware.gwt.dispatch.server.ActionHandler;
import net.customware.gwt.dispatch.server.DefaultActionHandlerRegistry;
import net.customware.gwt.dispatch.server.Dispatch;
import net.customware.gwt.dispatch.server.SimpleDispatch;
import net.customware.gwt.dispatch.shared.Action;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

import stubs.vie.VieAgent;

/**
 * The OSLC dispatch actions: over GWT-RPC as the browser client sends them, automation requests that start a
 * published stub and a scenario on the stand-in agent and the stub's startup details; run by the handlers of the
 * "oslc.handlers" list, plan ids that name no stub and a request that names neither a stub nor a scenario.
 */
class OslcActionsTest {

    /**
     * Used only by failure, which runs actions here directly so that the handler's exception
     * reaches assertThrows instead of coming back inside an outcome.
     */
    private static Dispatch dispatch;
    private static GwtRpc rpc;
    /**
     * Admin session token that run sets on every action before sending it.
     */
    private static SecurityToken token;

    @BeforeAll
    @SuppressWarnings("unchecked")
    static void registerHandlers() throws Exception {
        rpc = new GwtRpc("container");
        // Signs in over GWT-RPC with the default credentials and keeps the token from the result
        // for all later actions.
        token = ((AuthenticationResult) rpc.execute(new AuthenticationAction("admin", "admin")).result).getToken();
        final DefaultActionHandlerRegistry registry = new DefaultActionHandlerRegistry();
        // The bean is cast to a list of handlers, which is why the method suppresses unchecked
        // warnings. Registering every handler lets SimpleDispatch route each action class to its
        // handler.
        for (final ActionHandler<?, ?> handler : (List<ActionHandler<?, ?>>) ApplicationContextProvider.getProvider()
                .getApplicationContext().getBean("oslc.handlers")) {
            registry.addHandler(handler);
        }
        dispatch = new SimpleDispatch(registry);
    }

    /** Runs the action over GWT-RPC as the administrator and returns its result. */
    private static Object run(final BaseAction<?> action) throws Exception {
        // Writes the token into the caller's action object itself, so every action passed in
        // leaves with the admin token set.
        action.setToken(token);
        final GwtRpc.Outcome outcome = rpc.execute(action);
        // Passes the exception's text as the failure message, so a refused action shows its cause
        // rather than only a non-null value.
        assertNull(outcome.exception, String.valueOf(outcome.exception));
        return outcome.result;
    }

    private static String failure(final Action<?> action) {
        // Returns only the message, so tests compare the handler's exact wording.
        return assertThrows(ServerSideException.class, () -> dispatch.execute(action)).getMessage();
    }

    private static GetOslcAutomationPlanStubStartupDetailsAction plan(final String id) {
        // Environment 1 "dev" and plan name "plan" are fixed, so the tests vary only the form of
        // the plan id.
        return new GetOslcAutomationPlanStubStartupDetailsAction(new OslcAutomationPlanReference(new EnvironmentId(1, "dev"), id, "plan", false));
    }

    @Test
    void automationRequestsStartAPublishedStubAndAScenarioOnTheAgent() throws Exception {
        // Stores the sign-in header in VieJobsTest.auth, which instances reads for every status
        // query.
        VieJobsTest.auth = VieJobsTest.signIn("admin", "admin");
        final String stubPath = VieJobsTest.publishedStub("Oslc");
        final ApplicationContext context = ApplicationContextProvider.getProvider().getApplicationContext();
        final long domainId = context.getBean("domainService", DomainService.class).getDomain("Oslc").getId();
        // Takes the first stub that the domain filter returns; the later assertions expect it to
        // be named BalanceStub.
        final StubDefinition stub = context.getBean("projectReadService", ProjectReadService.class)
                .findStubs(ProjectReadService.StubDefinitionFilter.builder().domainId(domainId).build()).iterator().next();
        final EnvironmentId env = new EnvironmentId(domainId, "env1");
        // try-with-resources closes the agent even when an assertion fails partway through.
        try (VieAgent agent = new VieAgent(RunningServer.url(), "Oslc", "oslc").start(300)) {
            // Targets the stub in env1 with empty sets and lists and null optional settings; the
            // last argument is "OSLC".
            final StubConfigurationDetails configuration = new StubConfigurationDetails(new StubDefinitionId(env, stub.artifactId, stub.id),
                    new HashSet<>(), new ArrayList<>(), null, null, null, null, new ArrayList<>(), "OSLC");
            // Carries a stub start and a null scenario;
            // anAutomationRequestMustNameAStubOrAScenario shows that leaving both null is refused.
            final CreateAutomationRequestResult stubRequest = (CreateAutomationRequestResult) run(new CreateAutomationRequestAction(
                    new DomainId(domainId), new StartStubAction(
                    new StubDeploymentDescriptorGroup(new AgentGroupCriteria(1, new HashSet<>()), configuration), false), null));
            assertEquals("BalanceStub", stubRequest.requestReference.name);
            // The URI joins the domain, the environment and the result id, e.g. domain 5 and
            // result 9 give rest/oslc/automation/requests/5/env1/9.
            assertEquals("rest/oslc/automation/requests/" + domainId + "/env1/" + stubRequest.requestReference.resultId.id,
                    stubRequest.requestReference.uri);
            // Polls every 500 ms, at most 120 times (about a minute), until the instance listing
            // contains RUNNING. The assertion after the loop repeats the check so that a timeout
            // fails with the listing as its message.
            for (int i = 0; i < 120 && !instances(stubPath).contains("RUNNING"); i++) {
                Thread.sleep(500);
            }
            assertTrue(instances(stubPath).contains("RUNNING"), instances(stubPath));

            // The agent's engine runs the stub, so the environment lists the agent.
            final GetOslcAutomationPlanStubStartupDetailsResult details = (GetOslcAutomationPlanStubStartupDetailsResult) run(
                    new GetOslcAutomationPlanStubStartupDetailsAction(new OslcAutomationPlanReference(env,
                            "stub$env1$" + stub.artifactId + "$" + stub.id, "BalanceStub", false)));
            assertEquals("BalanceStub", details.stubDefinition.getName());
            // The agent started above must be among the agents returned, matched by id.
            assertTrue(details.agents.stream().anyMatch(a -> agent.getId().equals(a.getId())), String.valueOf(details.agents));

            final ScenarioService scenarios = context.getBean("scenarioService", ScenarioService.class);
            // Saves a scenario from env1's current dashboard status, which at this point includes
            // the running stub.
            final ScenarioId scenario = scenarios.saveScenarioFromCurrentDashboardStatus(env, "oslc");
            final CreateAutomationRequestResult request = (CreateAutomationRequestResult) run(new CreateAutomationRequestAction(
                    new DomainId(domainId), null, new StartScenarioAction(scenario, StopStubsChoice.ALL)));
            // Nothing is left running for the agents of later tests.
            scenarios.stopScenario(scenario);
            // The reference takes the name given when the scenario was saved.
            assertEquals("oslc", request.requestReference.name);
            assertEquals("rest/oslc/automation/requests/" + domainId + "/env1/" + request.requestReference.resultId.id,
                    request.requestReference.uri);
        }
    }

    private static String instances(final String stubPath) throws Exception {
        // GETs the instances/ resource under the stub path; callers search the body text for the
        // RUNNING state.
        return RunningServer.send(HttpRequest.newBuilder().header("Authorization", VieJobsTest.auth), stubPath + "instances/").body();
    }

    @Test
    void stubStartupDetailsNeedAPlanOfAPublishedStub() {
        // An id beginning with "scenario" gets the generic load failure rather than a missing-stub
        // message.
        assertEquals("Cannot load stub details", failure(plan("scenario$1$dev$7")));
        // A stub-form id that matches no stub reports its last segment, 42, as the missing id.
        assertEquals("No stub found with id 42", failure(plan("stub$dev$project$42")));
    }

    @Test
    void anAutomationRequestMustNameAStubOrAScenario() {
        // Domain 1 with both the stub and the scenario actions null.
        assertEquals("Neither stub nor scenario selection was received by the server",
                failure(new CreateAutomationRequestAction(new DomainId(1L), null, null)));
    }
}
