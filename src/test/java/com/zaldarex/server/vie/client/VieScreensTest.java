/*
 * Drives the VIE screens in a headless browser through the Browser helpers and checks their effect
 * on the server over GWT-RPC as admin. Setup starts a VieAgent, clears locks left to admin, and
 * opens one logged-in browser shared by all tests in the static browser field. Most tests publish
 * a project to their own domain with VieJobsTest.publish and open its dashboard by changing the
 * page's hash. The small XPath builders locate text, buttons, titled images and menu items, while
 * running and awaitRunning poll the server until the stub count matches. One test replaces the
 * browser with a new session, so later tests use the new one.
 */
package com.zaldarex.server.vie.client;

import static com.zaldarex.server.testing.Browser.await;
import static com.zaldarex.server.testing.Browser.click;
import static com.zaldarex.server.testing.Browser.find;
import static com.zaldarex.server.testing.Browser.page;
import static com.zaldarex.server.testing.Browser.script;
import static com.zaldarex.server.testing.Browser.waitForText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zaldarex.server.container.shared.action.AuthenticationAction;
import com.zaldarex.server.container.shared.action.AuthenticationResult;
import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.action.CreateUserAction;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLock;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetailsId;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.testing.GwtRpc;
import com.zaldarex.server.testing.Browser;
import com.zaldarex.server.testing.RunningServer;
import com.zaldarex.server.vie.server.VieJobsTest;
import com.zaldarex.server.vie.shared.action.GetEnvironmentLockDetailsAction;
import com.zaldarex.server.vie.shared.action.GetEnvironmentLockDetailsResult;
import com.zaldarex.server.vie.shared.action.GetVieStateAction;
import com.zaldarex.server.vie.shared.action.GetVieStateResult;
import com.zaldarex.server.vie.shared.action.GetVieStructureAction;
import com.zaldarex.server.vie.shared.action.GetVieStructureResult;
import com.zaldarex.server.vie.shared.action.LockEnvironmentAction;
import com.zaldarex.server.vie.shared.action.RequestEnvironmentUnlockAction;
import com.zaldarex.server.vie.shared.action.UnlockEnvironmentAction;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceStatus;
import com.zaldarex.server.vie.shared.datamodel.WireStubInstance;

import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

import stubs.vie.VieAgent;

/**
 * The VIE screens in headless Chromium after logging in through the page, against the running server and the
 * stand-in agent: domain selection from the menu, the dashboard with its stub controls, environment locks,
 * scenarios, the component log and the domain administration tabs. Each job uses its own domain with the
 * published project (component Accounts, operation getBalance, stub BalanceStub).
 */
class VieScreensTest {

    /**
     * Every published project in these tests has this environment; it appears in each dashboard
     * hash and structure request.
     */
    private static final String ENV = "env1";
    /**
     * Matches both GWT dialog boxes and popup panels, and is prefixed to other paths to keep
     * clicks inside the open dialog.
     */
    private static final String DIALOG = "//div[contains(@class,'gwt-DialogBox') or contains(@class,'gwt-PopupPanel')]";

    private static WebDriver browser;
    private static GwtRpc rpc;
    private static SecurityToken admin;

    @BeforeAll
    static void startBrowserAndLogIn() throws Exception {
        // Started against the running server and not stopped in stopBrowser.
        new VieAgent(RunningServer.url(), "*", "screens").start(300);
        // Sets VieJobsTest's shared auth field before any VieJobsTest.publish call made from this
        // class.
        VieJobsTest.auth = VieJobsTest.signIn("admin", "admin");
        rpc = new GwtRpc("container");
        admin = login("admin", "admin");
        // Locks that earlier test classes left to the admin would keep this browser in their unlock-request dialogs.
        for (EnvironmentLockDetails lock : ((GetEnvironmentLockDetailsResult) run(admin,
                new GetEnvironmentLockDetailsAction(new User("admin", new HashSet<>()), null))).requests) {
            // Each lock request returned for admin is released by unlocking its domain and
            // environment.
            run(admin, new UnlockEnvironmentAction(lock.domain, lock.environment));
        }

        // Logs in through the page; waiting for the VIE text makes sure the menu has loaded before
        // any test clicks it.
        browser = Browser.startLoggedIn("admin", "admin");
        waitForText("VIE");
    }

    @AfterAll
    static void stopBrowser() {
        // The agent stays up for the test run: the server offers a closed one stubs until it finds it lost.
        Browser.quit();
    }

    /**
     * Unlike run, this casts the result without first checking for an exception.
     */
    private static SecurityToken login(final String user, final String password) throws Exception {
        return ((AuthenticationResult) rpc.execute(new AuthenticationAction(user, password)).result).getToken();
    }

    @SuppressWarnings("unchecked")
    private static <R> R run(final SecurityToken token, final BaseAction<?> action) throws Exception {
        action.setToken(token);
        final GwtRpc.Outcome outcome = rpc.execute(action);
        assertNull(outcome.exception, String.valueOf(outcome.exception));
        return (R) outcome.result;
    }

    /** Publishes the project to a new domain and opens the dashboard of its environment. */
    private static GetVieStructureResult dashboard(final String domain) throws Exception {
        // 201 is the expected status of a successful publish.
        assertEquals(201, VieJobsTest.publish(domain, true).statusCode());
        open("#Vie:" + domain + "/" + ENV);
        waitForText("getBalance");
        // The structure is fetched after the page shows getBalance, and supplies the domain and
        // environment for later state queries.
        return run(admin, new GetVieStructureAction(domain, ENV));
    }

    /** The stub instances the server reports running in the dashboard's environment. */
    private static List<WireStubInstance> running(final GetVieStructureResult structure) throws Exception {
        final GetVieStateResult state = run(admin, new GetVieStateAction(structure.getDomain(), structure.getEnvironment()));
        // Flattens every operation's instance list and keeps only RUNNING instances; the size of
        // this list is what the waits compare.
        return state.getOperationStubInstances().values().stream().flatMap(s -> s.stream())
                .filter(s -> s.getState() == StubInstanceStatus.RUNNING).collect(Collectors.toList());
    }

    private static String text(final String text) {
        // Matches an element whose own text node, trimmed, equals the text; the text goes between
        // single quotes, so it must not contain one.
        return "//*[normalize-space(text())='" + text + "']";
    }

    private static String button(final String text) {
        // Uses the button's full string value, so text inside nested markup still matches.
        return "//button[normalize-space()='" + text + "']";
    }

    private static String titled(final String title) {
        // Matches either title or alt, so it finds both titled elements and image buttons.
        return "//*[@title='" + title + "' or @alt='" + title + "']";
    }

    private static String menuItem(final String caption) {
        // A contains match, so a caption still matches when the cell holds more text.
        return "//td[contains(@class,'gwt-MenuItem') and contains(normalize-space(),'" + caption + "')]";
    }

    /** The drop-down arrow of the last dashboard row naming the text (the grid splits long names with spans). */
    private static String rowMenu(final String rowText) {
        return "(//tr[contains(., '" + rowText + "')]//*[@alt='Menu'])[last()]";
    }

    /** The menu of the last stub row that the dashboard shows running, so that its menu offers the running stub's commands. */
    private static String runningStubMenu() {
        return "(//tr[contains(., 'BalanceStub') and contains(., 'Running')]//*[@alt='Menu'])[last()]";
    }

    private static void open(final String token) {
        // Setting location.hash changes the GWT place without reloading the page.
        script("location.hash = '" + token + "'");
    }

    /** Starts the operation's stub through the start-stub dialog with the agent it offers. */
    private static void startStub(final GetVieStructureResult structure, final int runningAfter) throws Exception {
        // Starts from the start-stub image in the getBalance row and waits for the dialog to show
        // BalanceStub.
        click("//tr[contains(., 'getBalance')]//*[@alt='Start stub']");
        find(DIALOG + "[contains(., 'BalanceStub')]");
        click(button("Start"));
        // Waits until the server reports exactly runningAfter running instances; RPC failures are
        // rethrown as AssertionError.
        await("stub started", () -> {
            try {
                return running(structure).size() == runningAfter;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Start buttons may stay in the page hidden, so the check is on displayed ones only.
        await("start-stub dialog closed", () -> browser.findElements(By.xpath(button("Start"))).stream().noneMatch(WebElement::isDisplayed));
    }

    private static void awaitRunning(final GetVieStructureResult structure, final int count) throws InterruptedException {
        await(count + " stubs running", () -> {
            try {
                // Equality, not at least: a test waiting for 1 after a stop needs the count to
                // drop back.
                return running(structure).size() == count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    void componentLogIsOpenedFromTheComponentMenu() throws Exception {
        dashboard("VieLog");
        click(rowMenu("Accounts"));
        click(menuItem("View log"));
        waitForText("Event types");
        waitForText("Sessions");
        // Opening the log adds the component name to the dashboard's place.
        assertTrue(browser.getCurrentUrl().endsWith("#Vie:VieLog/" + ENV + "/Accounts"), browser.getCurrentUrl());
    }

    @Test
    void domainAdministrationListsAndDeletesProjectsAndShowsScenarios() throws Exception {
        assertEquals(201, VieJobsTest.publish("VieAdmin", true).statusCode());
        open("#Administration:domain");
        click(text("VieAdmin"));
        // The tab, not a domain named Scenarios that other test classes make.
        click("//*[normalize-space(text())='Details']/ancestor::*[.//*[normalize-space(text())='Scenarios']][1]" + text("Scenarios"));
        waitForText("Owner");
        click(text("Projects"));
        // Deletes the published project, listed as Bank 1.0; after confirming, the tab must show
        // No projects.
        click("//tr[contains(., 'Bank 1.0')]//*[@alt='Delete']");
        click(button("Yes"));
        waitForText("No projects");
    }

    @Test
    void vieMenuOpensDomainSelectionThenTheDashboard() throws Exception {
        assertEquals(201, VieJobsTest.publish("VieMenu", true).statusCode());
        click(text("VIE"));
        click(text("VieMenu"));
        // Double-clicking the environment's link opens its dashboard, which shows a Satisfied By
        // column.
        new Actions(browser).doubleClick(find("//a[@href='#Environments:VieMenu/" + ENV + "']")).perform();
        waitForText("Satisfied By");
        assertTrue(browser.getCurrentUrl().endsWith("#Vie:VieMenu/" + ENV), browser.getCurrentUrl());
    }

    @Test
    void vieMenuShowsNoBlankDomainCrumb() throws Exception {
        click(text("VIE"));
        find(button("View dashboard"));
        assertTrue(browser.getCurrentUrl().endsWith("#Vie:"), browser.getCurrentUrl());
        // A blank crumb would be a #Vie: link with no text and no image.
        assertTrue(browser.findElements(By.xpath("//a[@href='#Vie:' and normalize-space()='' and not(.//img)]")).isEmpty(),
                "blank crumb after VIE");
        // Leaves the VIE place, so that the next click on VIE opens a fresh domain list.
        open("#Home:");
    }

    @Test
    void dashboardStartsChangesClonesAndStopsStubs() throws Exception {
        final GetVieStructureResult structure = dashboard("VieStubs");
        click(text("Show agents"));
        // The agent list must show an agent on localhost:4476 before a stub is started.
        waitForText("localhost:4476");
        startStub(structure, 1);
        click(runningStubMenu());
        click(menuItem("Change response time"));
        final String dialog = DIALOG + "[contains(., 'Change response time')]";
        // The select is changed by script, and setting selectedIndex fires no event by itself, so
        // a bubbling change event is dispatched for the dialog to react.
        script("const s = arguments[0]; s.selectedIndex = Array.from(s.options).findIndex(o => o.text == 'Fixed delay');"
                + "s.dispatchEvent(new Event('change', {bubbles: true}))", find(dialog + "//select"));
        final WebElement min = find(dialog + "//input[@type='text']");
        min.clear();
        // The tab moves focus out of the field after typing 50.
        min.sendKeys("50\t");
        click(button("Ok"));
        click(runningStubMenu());
        click(menuItem("Reset metrics"));
        click(runningStubMenu());
        click(menuItem("Clone stub instance"));
        click(button("Clone"));
        // Cloning the one running stub must bring the count to 2, and stopping one brings it back
        // to 1.
        awaitRunning(structure, 2);
        click(runningStubMenu());
        click(menuItem("Stop stub"));
        click(button("Yes"));
        awaitRunning(structure, 1);
        // Some remaining running instance must report a response time whose text contains min=50.
        await("response time 50 ms", () -> {
            try {
                return running(structure).stream().anyMatch(s -> String.valueOf(s.getResponseTime()).contains("min=50"));
            } catch (Exception e) { throw new AssertionError(e); }
        });
        click(titled("Stop all stubs"));
        click(button("Yes"));
        awaitRunning(structure, 0);
        // Every agent the dashboard shows is reset, so that the environment's project leaves them all.
        for (int i = browser.findElements(By.xpath(titled("Clear agent"))).size(); i > 0; i--) {
            click("(" + titled("Clear agent") + ")[" + i + "]");
            click(button("Yes"));
        }
        await("project cleared from the agents", () -> {
            try {
                // Passes once no agent in the environment's state still reports the VieStubs
                // domain.
                return ((GetVieStateResult) run(admin, new GetVieStateAction(structure.getDomain(), structure.getEnvironment())))
                        .getWireAgents().stream().noneMatch(a -> a.getDomain() != null && a.getDomain().name.equals("VieStubs"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    void environmentLockIsRequestedByAnotherUserAndReleasedByItsOwner() throws Exception {
        dashboard("VieLocks");
        click(titled("Lock environment"));
        click(button("Lock environment"));
        waitForText("This environment is locked by you");
        click(titled("Lock information"));
        waitForText("View environment lock information");
        click(DIALOG + button("Close"));
        // A second user is needed because the lock is owned by admin.
        run(admin, new CreateUserAction("screens", "pw1"));
        final GetVieStructureResult locked = run(admin, new GetVieStructureAction("VieLocks", ENV));
        run(login("screens", "pw1"), new RequestEnvironmentUnlockAction(locked.getDomain(), locked.getEnvironment(), "testing"));
        // The owner approves, unless the server approves by itself first (VieJobsTest starts it with seconds).
        final GetEnvironmentLockDetailsResult details = run(admin, new GetEnvironmentLockDetailsAction(
                new EnvironmentLockDetailsId(locked.getDomain(), locked.getEnvironment())));
        // The interval is in milliseconds; only above a minute is the owner's Unlock button
        // clicked, otherwise the server approves first.
        if (details.autoApproveInterval > 60_000) {
            click(DIALOG + "[contains(., 'VieLocks')]" + button("Unlock"));
        }
        await("lock banner gone", () -> !page().contains("This environment is locked"));
    }

    @Test
    void startStubDialogStartsTheChosenStubOnTheChosenAgentWithAUniformDelay() throws Exception {
        final GetVieStructureResult structure = dashboard("VieStartDialog");
        click(rowMenu("Accounts"));
        click(menuItem("Start stub"));
        click(DIALOG + text("BalanceStub"));
        click(DIALOG + text("Agents"));
        // The last agent offered rather than the first, which the dialog chooses by itself.
        final String agents = DIALOG + "//tr[contains(., 'localhost')]//input[@type='checkbox']";
        // The agent checkboxes must have rendered before the script reads them.
        find(agents);
        // Snapshot type 7 is an ordered node snapshot; any checkbox whose checked state differs
        // from being the last is clicked. With 3 agents the first two end unchecked and the third
        // checked.
        script("const c = document.evaluate(arguments[0], document, null, 7, null);"
                + "for (let i = 0; i < c.snapshotLength; i++) if (c.snapshotItem(i).checked != (i == c.snapshotLength - 1)) c.snapshotItem(i).click();", agents);
        click(DIALOG + text("Response time"));
        script("const s = arguments[0]; s.selectedIndex = Array.from(s.options).findIndex(o => o.text == 'Uniform distribution');"
                + "s.dispatchEvent(new Event('change', {bubbles: true}))", find(DIALOG + "//select"));
        // Ctrl+A selects the field's current text so the typed value replaces it, and the tab
        // leaves the field.
        find(DIALOG + "//*[contains(text(), 'Minimum delay')]/following::input[@type='text']").sendKeys(Keys.chord(Keys.CONTROL, "a"), "10\t");
        find(DIALOG + "//*[contains(text(), 'Maximum delay')]/following::input[@type='text']").sendKeys(Keys.chord(Keys.CONTROL, "a"), "30\t");
        // Switching the distribution and delays must not reset the agent chosen above.
        assertEquals(true, script("const c = document.evaluate(arguments[0], document, null, 7, null);"
                + "return c.snapshotItem(c.snapshotLength - 1).checked", agents), "the chosen agent stays chosen");
        click(button("Start"));
        await("uniform stub started", () -> {
            try {
                final List<WireStubInstance> stubs = running(structure);
                // Exactly one stub must run, and its response time text must show UNIFORM with 10
                // and 30.
                return stubs.size() == 1 && String.valueOf(stubs.get(0).getResponseTime()).contains("UNIFORM, min=10, max=30");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        click(titled("Stop all stubs"));
        click(button("Yes"));
        awaitRunning(structure, 0);
    }

    @Test
    void unlockRequestNotificationOfAFreshSessionCountsFromTheServerTime() throws Exception {
        assertEquals(201, VieJobsTest.publish("VieLockNotice", true).statusCode());
        final GetVieStructureResult env = run(admin, new GetVieStructureAction("VieLockNotice", ENV));
        // Divided by 1000 so the interval is in seconds, like the dialog's text.
        final long interval = ((GetEnvironmentLockDetailsResult) run(admin, new GetEnvironmentLockDetailsAction(
                new EnvironmentLockDetailsId(env.getDomain(), env.getEnvironment())))).autoApproveInterval / 1000;
        // Skips the test, rather than failing it, when the server approves within a minute.
        assumeTrue(interval > 60, "the server approves unlock requests within seconds");
        run(admin, new LockEnvironmentAction(env.getDomain(), env.getEnvironment(), new EnvironmentLock(60_000L, "testing")));
        run(admin, new CreateUserAction("notice", "pw1"));
        run(login("notice", "pw1"), new RequestEnvironmentUnlockAction(env.getDomain(), env.getEnvironment(), "testing"));
        // A new session: its first lock poll already finds the request.
        Browser.quit();
        browser = Browser.startLoggedIn("admin", "admin");
        final String dialog = DIALOG + "[contains(., 'VieLockNotice')]";
        final String remaining = find(dialog + "//*[starts-with(normalize-space(text()), 'Between')]").getText();
        final Matcher seconds = Pattern.compile("Between (\\d+)s and (\\d+)s").matcher(remaining);
        // The upper bound must equal the lower plus the interval, and the lower must not exceed
        // the interval: with an interval of 300, "Between 295s and 595s" passes.
        assertTrue(seconds.matches() && Long.parseLong(seconds.group(1)) <= interval
                && Long.parseLong(seconds.group(2)) == Long.parseLong(seconds.group(1)) + interval, remaining);
        click(dialog + button("Unlock"));
        // After Unlock the dialog for this domain must disappear.
        await("notification closed", () -> browser.findElements(By.xpath(dialog)).isEmpty());
    }

    @Test
    void runningStubsAreSavedAsAScenarioThatStartsAndStops() throws Exception {
        final GetVieStructureResult structure = dashboard("VieScenarios");
        startStub(structure, 1);
        click(titled("Scenarios"));
        click(menuItem("Save new scenario"));
        // The scenario is saved under the name morning, which the confirmation dialog must show.
        find(DIALOG + "//input[@type='text']").sendKeys("morning");
        click(button("Save scenario"));
        find(DIALOG + "[contains(., 'morning')]");
        click(button("OK"));
        click(titled("Stop all stubs"));
        click(button("Yes"));
        awaitRunning(structure, 0);
        click(titled("Scenarios"));
        click(menuItem("Start scenario"));
        click(button("Start scenario"));
        // Starting the saved scenario must bring back the one stub it was saved with.
        awaitRunning(structure, 1);
        // The scenario gets its own dashboard row, whose menu stops it.
        click(rowMenu("morning"));
        click(menuItem("Stop scenario"));
        awaitRunning(structure, 0);
    }
}
