package com.zaldarex.server.proxies;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zaldarex.server.testing.RunningServer;
import com.zaldarex.server.vie.server.agent.alt.InMemoryAgentStore;
import com.zaldarex.server.vie.server.agent.alt.cmd.UpdateAgentCommand;
import com.zaldarex.vie.comms.proxy.Proxy;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

import stubs.proxy.ProxyAgent;
import stubs.vie.VieAgent;

/**
 * The Agents screen in headless Chromium after logging in through the page, with the stand-in proxy
 * agent (one stubbing rule) and the stand-in vie agent (one engine) registered in their own domain.
 */
class AgentsScreenTest {

    private static final File CHROMIUM = new File("/usr/bin/chromium");
    private static final File CHROMEDRIVER = new File("/usr/bin/chromedriver");
    private static final String DOMAIN = "AgentsScreen";
    private static final String PROXY = "//tr[contains(., 'stand-in HTTP')][contains(., '" + DOMAIN + " (dev)')]";
    private static final String ENGINE = "//tr[contains(., 'stand-in agent')][contains(., 'agents-screen-tag')]";

    private static WebDriver browser;
    private static ProxyAgent proxy;
    private static VieAgent engine;

    @BeforeAll
    static void startAgentsAndLogIn() throws Exception {
        assumeTrue(CHROMIUM.canExecute() && CHROMEDRIVER.canExecute(), "headless Chromium is not installed");
        proxy = new ProxyAgent(ProxiesJobsTest.proxyUrl(), Proxy.ProxyType.HTTP, DOMAIN, "dev").start(500);
        ProxiesJobsTest.addRule(ProxiesJobsTest.stubRule(DOMAIN, "dev", "shop", "/orders", "screen"));
        engine = new VieAgent(RunningServer.url(), DOMAIN, "agents-screen-tag").start(500);

        final ChromeOptions options = new ChromeOptions();
        options.setBinary(CHROMIUM);
        options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--window-size=1280,900");
        browser = new ChromeDriver(new ChromeDriverService.Builder().usingDriverExecutable(CHROMEDRIVER).build(), options);
        browser.get(RunningServer.url());
        waitForText("Login");
        script("var t = Array.from(document.querySelectorAll('input[type=text]')).filter(e => e.offsetWidth > 0)[0];"
                + "t.value = 'admin'; document.querySelector('input[type=password]').value = 'admin';"
                + "for (const b of document.querySelectorAll('button')) if (b.innerText.indexOf('Login') >= 0) b.click();");
        waitForText("Agents");
    }

    @AfterAll
    static void stop() {
        if (browser != null) {
            browser.quit();
        }
        if (proxy != null) {
            proxy.close();
        }
        if (engine != null) {
            engine.close();
        }
    }

    private static Object script(final String js, final Object... args) {
        return ((JavascriptExecutor) browser).executeScript(js, args);
    }

    private static String page() {
        return String.valueOf(script("return document.body.innerText"));
    }

    /** Polls for up to a minute; the screen refreshes from the server every few seconds. */
    private static void await(final String what, final BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            Thread.sleep(500);
        }
        assertTrue(condition.getAsBoolean(), () -> what + " in: " + page());
    }

    private static void waitForText(final String text) throws InterruptedException {
        await(text, () -> page().contains(text));
    }

    /** The first displayed element the XPath finds, waiting for it. */
    private static WebElement find(final String xpath) throws InterruptedException {
        final WebElement[] found = new WebElement[1];
        await(xpath, () -> {
            for (WebElement e : browser.findElements(By.xpath(xpath))) {
                try {
                    if (e.isDisplayed()) {
                        found[0] = e;
                        return true;
                    }
                } catch (WebDriverException stale) {
                    // redrawn meanwhile
                }
            }
            return false;
        });
        return found[0];
    }

    /** Clicks like the user does; where a dialog's glass covers the point, the click goes to the element itself. */
    private static void click(final String xpath) throws InterruptedException {
        final WebElement element = find(xpath);
        try {
            element.click();
        } catch (WebDriverException covered) {
            script("arguments[0].click()", element);
        }
    }

    private static String button(final String text) {
        return "(//button[normalize-space()='" + text + "'])[last()]";
    }

    @Test
    void agentsAreListedWithTheirRulesObservedResourcesAndTagsAndALostEngineIsRemoved() throws Exception {
        // The tag cloud is the selected domain's.
        click("//select/option[.='" + DOMAIN + "']");
        script("location.hash = '#Agents:'");
        find(PROXY + "[contains(., 'OK')]");
        find(ENGINE + "[contains(., 'OK')]");

        click(button("View Attribute Cloud"));
        find("//div[contains(@class,'gwt-DialogBox')][contains(., 'Agent Attribute Cloud')]//*[normalize-space()='agents-screen-tag']");
        click(button("Close"));

        click(PROXY + "//*[@title='View rules and observations']");
        find("//div[contains(@class,'gwt-DialogBox')]//tr[contains(., \"HOST = 'shop' AND URL_PREFIX = '/orders'\")][contains(., 'stub:8080')]");
        click("//select[@title='Select the observation level']/option[.='Statistics and resources']");
        await("observation level 2 at the proxy", () -> proxy.getConfiguration().getObservationLevel() == 2);
        proxy.handle("GET", "shop", 80, "/orders");
        click("//*[contains(@class,'StackLayoutPanelHeader')][contains(., 'Observed Resources')]");
        // The resource row ends with the time it was last seen, formatted as a date.
        await("observed resource", () -> page().matches("(?s).*GET\\s+shop\\s+80\\s+/orders\\s+1\\s+\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
        click(button("Close"));

        engine.close();
        ProxiesJobsTest.context().getBean("inMemoryAgentStore", InMemoryAgentStore.class)
                .updateAgent(UpdateAgentCommand.builder(engine.getId()).lost().build());
        click(ENGINE + "[contains(., 'Disconnected')]//*[@title='Remove engine']");
        click(button("Yes"));
        await("engine removed", () -> browser.findElements(By.xpath(ENGINE)).isEmpty());
    }
}
