/*
 * Registers every handler from the "proxies.handlers" bean in a SimpleDispatch and drives one
 * proxy agent through it. The test lists proxies, reads the agent's rule, changes its log level
 * and its subscription level, and then clears the rule. After each change the agent polls, and the
 * configuration it gets back shows whether the change reached the proxy. Each poll is made right
 * after its action, so each check sees only the latest change.
 */
package com.zaldarex.server.proxies;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldarex.server.proxies.shared.action.ClearProxyRuleAction;
import com.zaldarex.server.proxies.shared.action.GetProxiesAction;
import com.zaldarex.server.proxies.shared.action.GetProxiesResult;
import com.zaldarex.server.proxies.shared.action.GetProxyRulesAction;
import com.zaldarex.server.proxies.shared.action.GetProxyRulesResult;
import com.zaldarex.server.proxies.shared.action.GetProxySubscriptionLevelAction;
import com.zaldarex.server.proxies.shared.action.GetProxySubscriptionLevelResult;
import com.zaldarex.server.proxies.shared.action.SetProxyLogLevelAction;
import com.zaldarex.server.proxies.shared.action.SetProxySubscriptionLevelAction;
import com.zaldarex.server.proxies.shared.datamodel.ProxyId;
import com.zaldarex.server.proxies.shared.datamodel.WireProxy;
import com.zaldarex.vie.comms.logger.Logger;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.util.List;

import net.customware.gwt.dispatch.server.ActionHandler;
import net.customware.gwt.dispatch.server.DefaultActionHandlerRegistry;
import net.customware.gwt.dispatch.server.Dispatch;
import net.customware.gwt.dispatch.server.SimpleDispatch;

import org.junit.jupiter.api.Test;

import stubs.proxy.ProxyAgent;

/**
 * The dispatch actions of the Agents screen, run by the handlers of the "proxies.handlers" list the
 * way the dispatch servlet runs them.
 */
class AgentsScreenActionsTest {

    @Test
    @SuppressWarnings("unchecked")
    void agentsScreenListsProxiesShowsAndClearsRulesAndSetsLevels() throws Exception {
        final DefaultActionHandlerRegistry registry = new DefaultActionHandlerRegistry();
        // ProxiesJobsTest.context() brings the server up before its Spring context is read.
        for (final ActionHandler<?, ?> handler : (List<ActionHandler<?, ?>>) ProxiesJobsTest.context().getBean("proxies.handlers")) {
            registry.addHandler(handler);
        }
        final Dispatch dispatch = new SimpleDispatch(registry);
        try (ProxyAgent agent = new ProxyAgent(ProxiesJobsTest.proxyUrl(), Proxy.ProxyType.HTTP, "Screen", "dev")) {
            agent.register();
            // Adds a routing rule for host screen and path /s in domain Screen, sent with the
            // client version header 5.4.0.
            ProxiesJobsTest.addRule(ProxiesJobsTest.stubRule("Screen", "dev", "screen", "/s", "screen"), "X-ClientVersion", "5.4.0");

            // Picks this agent's entry by id; get() fails the test if the agent is not listed.
            final WireProxy proxy = ((GetProxiesResult) dispatch.execute(new GetProxiesAction())).getProxies().stream()
                    .filter(p -> agent.getId().equals(p.getId())).findFirst().get();
            final GetProxyRulesResult rules = (GetProxyRulesResult) dispatch.execute(new GetProxyRulesAction(proxy));
            // Exactly one rule, the one added above, applies to this proxy.
            assertEquals(1, rules.getRules().size());

            // The level is set on the WireProxy and the whole object is sent, so the action
            // carries the proxy's other fields too.
            proxy.setLogLevel("DEBUG");
            dispatch.execute(new SetProxyLogLevelAction(proxy));
            assertEquals(Logger.LogEvent.Level.DEBUG, agent.poll().getLogLevel());

            dispatch.execute(new SetProxySubscriptionLevelAction(new ProxyId(proxy.getId()), 1));
            assertEquals(1, ((GetProxySubscriptionLevelResult) dispatch.execute(
                    new GetProxySubscriptionLevelAction(new ProxyId(proxy.getId())))).getLevel());
            // The subscription level set here is what the agent receives as its observation level.
            assertEquals(1, agent.poll().getObservationLevel());

            dispatch.execute(new ClearProxyRuleAction(rules.getRules().get(0)));
            // Clearing the only rule leaves the agent's next configuration with no stubs.
            assertEquals(0, agent.poll().getStubsCount());
        }
    }
}
