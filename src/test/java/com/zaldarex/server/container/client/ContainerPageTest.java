package com.zaldarex.server.container.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.server.container.shared.action.AlterRolesAction;
import com.zaldarex.server.container.shared.action.AuthenticationAction;
import com.zaldarex.server.container.shared.action.AuthenticationResult;
import com.zaldarex.server.container.shared.action.CreateUserAction;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.testing.GwtRpc;
import com.zaldarex.server.testing.Browser;
import com.zaldarex.server.testing.RunningServer;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.openqa.selenium.By;
import org.openqa.selenium.ElementNotInteractableException;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

import stubs.tsdb.TimeSeriesDatabase;

/**
 * The container page in headless Chromium, one browser for the class: the login dialog, the shell
 * with its menus, the home tiles, every administration tab and the logout.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ContainerPageTest {


    /**
     * The administrator the browser signs in as after the login test: one of this class's own, so
     * that what other classes leave to the default administrator (an unlock request for an
     * environment it locked opens a modal dialog on every page) stays out of these pages.
     */
    private static final String ADMIN = "pageadmin";

    private static WebDriver browser;

    @BeforeAll
    static void createAdministrator() throws Exception {
        final GwtRpc rpc = new GwtRpc("container");
        final SecurityToken token = ((AuthenticationResult) rpc.execute(new AuthenticationAction("admin", "admin")).result)
            .getToken();
        final CreateUserAction create = new CreateUserAction(ADMIN, ADMIN);
        create.setToken(token);
        rpc.execute(create);
        final AlterRolesAction grant = new AlterRolesAction(new User(ADMIN, new HashSet<>(Set.of(Role.USER))),
            new HashSet<>(Set.of(Role.SERVER_ADMIN)));
        grant.setToken(token);
        rpc.execute(grant);
    }

    @BeforeAll
    static void startBrowser() {
        browser = Browser.start();
    }

    @AfterAll
    static void stopBrowser() {
        Browser.quit();
    }

    /** Polls the page for up to a minute; the GWT client builds the page asynchronously. */
    private static void waitUntil(final Predicate<WebDriver> condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 60_000;
        while (!condition.test(browser) && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        assertTrue(condition.test(browser));
    }

    private static void waitFor(final By locator) throws InterruptedException {
        waitUntil(d -> !d.findElements(locator).isEmpty());
    }

    /**
     * Opens the page; the first dispatch is refused until the login dialog has been answered, here
     * with this class's administrator.
     */
    private static void openLoggedIn(final String fragment) throws InterruptedException {
        openLoggedIn(fragment, ADMIN, ADMIN);
    }

    private static void openLoggedIn(final String fragment, final String user, final String password)
        throws InterruptedException {
        final By menu = By.cssSelector("a[href='#Administration:']");
        final By passwordBox = By.cssSelector("input[type=password]");
        browser.get(RunningServer.url() + fragment);
        // A session cookie from an earlier test skips the login dialog.
        waitUntil(d -> !d.findElements(menu).isEmpty() || !d.findElements(passwordBox).isEmpty());
        if (browser.findElements(menu).isEmpty()) {
            browser.findElement(By.xpath("//input[@type='password']/preceding::input[@type='text'][1]")).sendKeys(user);
            browser.findElement(passwordBox).sendKeys(password);
            browser.findElement(By.xpath("//button[text()='Login']")).click();
        }
        // The module links are added only after the server settings have been loaded.
        waitFor(menu);
    }

    /**
     * Clicks the element once it is there and nothing covers it: a menu popup or dialog that is
     * closing may cover it for a moment, and the browser then refuses the click.
     */
    private static void click(final String xpath) throws InterruptedException {
        final boolean[] clicked = {false};
        waitUntil(d -> clicked[0] || (clicked[0] = tryClick(xpath)));
    }

    private static boolean tryClick(final String xpath) {
        try {
            browser.findElement(By.xpath(xpath)).click();
            return true;
        } catch (NoSuchElementException | ElementNotInteractableException
            | StaleElementReferenceException e) {
            return false;
        }
    }

    private static String menuItem(final String text) {
        return "//td[contains(@class,'gwt-MenuItem')][.='" + text + "']";
    }

    private static String tab(final String title) {
        return "//div[contains(@class,'gwt-TabLayoutPanelTab')][.='" + title + "']";
    }

    /**
     * Login dialog: a wrong password is refused with a message, the default administrator gets in.
     * The dispatcher's re-login: the server settings request, refused as not authenticated, opens
     * the dialog and is sent again after the login, which alone builds the shell.
     */
    @Test
    @Order(1)
    void loginRefusesAWrongPasswordAndAcceptsTheAdministrator() throws InterruptedException {
        browser.get(RunningServer.url());
        waitFor(By.cssSelector("input[type=password]"));
        browser.findElement(By.xpath("//input[@type='password']/preceding::input[@type='text'][1]")).sendKeys("admin");
        browser.findElement(By.cssSelector("input[type=password]")).sendKeys("wrong");
        click("//button[text()='Login']");
        waitUntil(d -> d.getPageSource().contains("Login failed"));
        openLoggedIn("", "admin", "admin");
        assertTrue(browser.getPageSource().contains("container.nocache.js"));
        browser.manage().deleteAllCookies();
    }

    /** Shell: module menu, domain selector, help menu (help, examples, about) and user menu. */
    @Test
    @Order(2)
    void shellHasTheMenusAndTheAboutDialog() throws InterruptedException {
        openLoggedIn("");
        assertTrue(browser.findElement(By.linkText("Home")).isDisplayed());
        assertFalse(browser.findElements(By.tagName("select")).isEmpty());
        click(menuItem("Help"));
        waitFor(By.cssSelector("a[href='examples/']"));
        assertFalse(browser.findElements(By.cssSelector("a[href='help/']")).isEmpty());
        click(menuItem("About"));
        waitUntil(d -> d.getPageSource().contains("Build:"));
        click("//button[.='Close']");
        click(menuItem(ADMIN));
        click(menuItem("User profile"));
        waitUntil(d -> d.getCurrentUrl().endsWith("#Administration:profile"));
    }

    /** Home page: a tile links to each module the menu offers. */
    @Test
    @Order(3)
    void homePageShowsATilePerModule() throws InterruptedException {
        openLoggedIn("");
        waitUntil(d -> d.findElements(By.cssSelector("a[href='#Administration:']")).size() > 1);
        assertTrue(browser.findElements(By.cssSelector("a[href='#Vie:']")).size() > 1);
    }

    /** Administration: every tab opens under its own token; a new user and a new domain are listed. */
    @Test
    @Order(4)
    void administrationTabsOpenAndANewUserIsListed() throws InterruptedException {
        openLoggedIn("#Administration:newuser");
        click("//td[.='User name']/following-sibling::td//input");
        browser.findElement(By.xpath("//td[.='User name']/following-sibling::td//input")).sendKeys("bob");
        for (final WebElement password : browser.findElements(By.xpath(
            "//td[.='Password' or .='Reenter password']/following-sibling::td//input[@type='password']"))) {
            if (password.isDisplayed()) {
                password.sendKeys("secret");
            }
        }
        click("//button[.='Add']");
        final String[][] tabs = {{"Users", "users"}, {"Security", "security"}, {"Domains and environments", "domain"},
            {"Results databases", "results"}, {"Licence", "licence"}, {"Audit log", "audit"},
            {"Activity log", "activity"}, {"Diagnostic log", "diagnostic"}, {"User profile", "profile"}};
        for (final String[] t : tabs) {
            click(tab(t[0]));
            waitUntil(d -> d.getCurrentUrl().endsWith("#Administration:" + t[1]));
            if (t[1].equals("users")) {
                waitUntil(d -> d.getPageSource().contains("bob"));
            } else if (t[1].equals("domain")) {
                // A new domain is selected and offers its contributions, the details first.
                browser.findElement(By.xpath("//*[normalize-space(text())='New domain']/following::input[1]")).sendKeys("dom1");
                click("//*[normalize-space(text())='New domain']/following::button[.='Add'][1]");
                click("//div[normalize-space(.)='Details']");
                waitUntil(d -> d.findElement(By.xpath("//td[.='Driver class']")).isDisplayed());
            }
        }
        assertFalse(browser.findElements(By.cssSelector("a[href='exportActivityLog']")).isEmpty());
        assertTrue(browser.getPageSource().contains("No licence"));
        assertFalse(browser.findElements(By.xpath("//button[.='Apply key']")).isEmpty());
    }

    /**
     * Metrics: the screen opens with its description, and its viewer lists the domains the metric
     * server has points for and sums a domain's points. (The quota notice needs a quota store:
     * without one the metric server answers "unlimited" with no time, and the screen shows none.)
     */
    @Test
    @Order(5)
    void metricsScreenShowsTheStoredPoints() throws Exception {
        final URI database = URI.create(System.getProperty("metric.kairosdb.url", "http://localhost:8089/"));
        try (Socket probe = new Socket(database.getHost(), database.getPort())) {
            // a time-series database stand-in runs there already
        } catch (IOException notRunning) {
            new TimeSeriesDatabase(database.getPort()).start();
        }
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(database.resolve("/api/v1/datapoints"))
            .POST(HttpRequest.BodyPublishers.ofString("[{\"name\":\"rtvs.stub.evt_in\",\"timestamp\":"
                + System.currentTimeMillis() + ",\"value\":5,\"tags\":{\"domain\":\"cpt-metrics\"}}]")).build(),
            HttpResponse.BodyHandlers.discarding());
        openLoggedIn("#Metrics:");
        waitUntil(d -> d.getPageSource().contains("API call metrics"));
        browser.switchTo().frame(browser.findElement(By.cssSelector("iframe[src^='metrics-viewer.jsp']")));
        click("//option[.='cpt-metrics']");
        waitFor(By.xpath("//th[.='Total']/following-sibling::th[1][.='5']"));
        browser.switchTo().defaultContent();
    }

    /** Logout, once confirmed, returns to the login dialog. */
    @Test
    @Order(6)
    void logoutReturnsToTheLogin() throws InterruptedException {
        openLoggedIn("");
        click(menuItem(ADMIN));
        click(menuItem("Logout"));
        click("//button[.='Yes']");
        waitFor(By.cssSelector("input[type=password]"));
    }

    /** A plain user (bob, created above) gets the administration screen with only his profile. */
    @Test
    @Order(7)
    void aPlainUserSeesOnlyHisProfileTab() throws InterruptedException {
        browser.manage().deleteAllCookies();
        openLoggedIn("#Administration:", "bob", "secret");
        waitFor(By.xpath(tab("User profile")));
        assertTrue(browser.findElements(By.xpath(tab("Users"))).isEmpty());
        assertTrue(browser.findElements(By.xpath(tab("Security"))).isEmpty());
    }
}
