/*
 * Checks the Agents screen in a headless browser. Before logging in, a proxy agent with one
 * routing rule and an engine agent are registered in the AgentsScreen domain. One test walks the
 * screen in order: both rows show OK, and the attribute cloud shows the engine's tag. The rules
 * dialog shows the rule and sets the observation level. Observed resources then update their
 * count, and a lost engine can be removed. The row XPaths match on label and domain or tag, so
 * rows of agents from other tests are not picked. stop quits the browser and closes each agent
 * that was started.
 */
package com.zaldarex.server.proxies;

import static com.zaldarex.server.testing.Browser.await;
import static com.zaldarex.server.testing.Browser.click;
import static com.zaldarex.server.testing.Browser.find;
import static com.zaldarex.server.testing.Browser.page;
import static com.zaldarex.server.testing.Browser.script;
import static com.zaldarex.server.testing.Browser.waitForText;

import com.zaldarex.server.testing.Browser;
import com.zaldarex.server.testing.RunningServer;
import com.zaldarex.server.vie.server.agent.alt.InMemoryAgentStore;
import com.zaldarex.server.vie.server.agent.alt.cmd.UpdateAgentCommand;
import com.zaldarex.vie.comms.proxy.Proxy;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

import stubs.proxy.ProxyAgent;
import stubs.vie.VieAgent;

/**
 * The Agents screen in headless Chromium after logging in through the page, with the stand-in proxy
 * agent (one stubbing rule) and the stand-in vie agent (one engine) registered in their own domain.
 */
class AgentsScreenTest {

    private static final String DOMAIN = "AgentsScreen";
    /**
     * A proxy row must contain both the proxy label and "AgentsScreen (dev)", since other tests
     * register HTTP proxies too.
     */
    private static final String PROXY = "//tr[contains(., 'stand-in HTTP')][contains(., '" + DOMAIN + " (dev)')]";
    /**
     * The engine row is told apart by its tag, which the engine was started with.
     */
    private static final String ENGINE = "//tr[contains(., 'stand-in agent')][contains(., 'agents-screen-tag')]";

    private static WebDriver browser;
    private static ProxyAgent proxy;
    private static VieAgent engine;

    @BeforeAll
    static void startAgentsAndLogIn() throws Exception {
        proxy = new ProxyAgent(ProxiesJobsTest.proxyUrl(), Proxy.ProxyType.HTTP, DOMAIN, "dev").start(500);
        // The rule routes host shop and prefix /orders to stub:8080, the text the rules dialog is
        // checked for.
        ProxiesJobsTest.addRule(ProxiesJobsTest.stubRule(DOMAIN, "dev", "shop", "/orders", "screen"));
        engine = new VieAgent(RunningServer.url(), DOMAIN, "agents-screen-tag").start(500);

        browser = Browser.startLoggedIn("admin", "admin");
        // Waits for the page to show "Agents" so the test starts only after login has finished.
        waitForText("Agents");
    }

    @AfterAll
    static void stop() {
        Browser.quit();
        // Either agent can still be null if startAgentsAndLogIn failed before assigning it.
        if (proxy != null) {
            proxy.close();
        }
        if (engine != null) {
            engine.close();
        }
    }

    private static String button(final String text) {
        // [last()] picks the last matching button, which is the one in the most recently opened
        // dialog when several match.
        return "(//button[normalize-space()='" + text + "'])[last()]";
    }

    @Test
    void agentsAreListedWithTheirRulesObservedResourcesAndTagsAndALostEngineIsRemoved() throws Exception {
        // The tag cloud is the selected domain's.
        click("//select/option[.='" + DOMAIN + "']");
        // Opens the screen by setting the URL fragment rather than by clicking a menu.
        script("location.hash = '#Agents:'");
        find(PROXY + "[contains(., 'OK')]");
        find(ENGINE + "[contains(., 'OK')]");

        click(button("View Attribute Cloud"));
        find("//div[contains(@class,'gwt-DialogBox')][contains(., 'Agent Attribute Cloud')]//*[normalize-space()='agents-screen-tag']");
        click(button("Close"));

        click(PROXY + "//*[@title='View rules and observations']");
        find("//div[contains(@class,'gwt-DialogBox')]//tr[contains(., \"HOST = 'shop' AND URL_PREFIX = '/orders'\")][contains(., 'stub:8080')]");
        // "Statistics and resources" is the option awaited below as observation level 2.
        click("//select[@title='Select the observation level']/option[.='Statistics and resources']");
        await("observation level 2 at the proxy", () -> proxy.getConfiguration().getObservationLevel() == 2);
        // The request is handled only once level 2 has reached the proxy, so it is recorded as an
        // observed resource.
        proxy.handle("GET", "shop", 80, "/orders");
        click("//*[contains(@class,'StackLayoutPanelHeader')][contains(., 'Observed Resources')]");
        // The resource row ends with the time it was last seen, formatted as a date.
        await("observed resource", () -> page().matches("(?s).*GET\\s+shop\\s+80\\s+/orders\\s+1\\s+\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
        // A second request changes the count of the one resource shown.
        proxy.handle("GET", "shop", 80, "/orders");
        await("count of 2", () -> page().matches("(?s).*GET\\s+shop\\s+80\\s+/orders\\s+2\\s+\\d{4}-.*"));
        click(button("Close"));

        engine.close();
        // Marks the closed engine as lost directly in the store, so its row shows Disconnected
        // without waiting for a timeout.
        ProxiesJobsTest.context().getBean("inMemoryAgentStore", InMemoryAgentStore.class)
                .updateAgent(UpdateAgentCommand.builder(engine.getId()).lost().build());
        click(ENGINE + "[contains(., 'Disconnected')]//*[@title='Remove engine']");
        click(button("Yes"));
        // Passes once no element matches the engine row.
        await("engine removed", () -> browser.findElements(By.xpath(ENGINE)).isEmpty());
    }
}
