package com.zaldarex.server.container.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.server.container.shared.action.AlterDatabaseDescriptorAction;
import com.zaldarex.server.container.shared.action.AlterDatabaseDescriptorResult;
import com.zaldarex.server.container.shared.action.AlterDomainUserRolesAction;
import com.zaldarex.server.container.shared.action.AlterRolesAction;
import com.zaldarex.server.container.shared.action.AuthenticationAction;
import com.zaldarex.server.container.shared.action.AuthenticationResult;
import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.action.CreateDomainAction;
import com.zaldarex.server.container.shared.action.CreateDomainResult;
import com.zaldarex.server.container.shared.action.CreateUserAction;
import com.zaldarex.server.container.shared.action.DeleteDatabaseDescriptorAction;
import com.zaldarex.server.container.shared.action.SetSecurityConfigAction;
import com.zaldarex.server.container.shared.datamodel.DatabaseDescriptorType;
import com.zaldarex.server.container.shared.datamodel.DatabaseDriver;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.SecurityConfigDetails;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;
import com.zaldarex.server.testing.GwtRpc;
import com.zaldarex.server.testing.Browser;
import com.zaldarex.server.testing.RunningServer;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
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
    private static GwtRpc rpc;
    private static SecurityToken token;

    @BeforeAll
    static void createAdministrator() throws Exception {
        rpc = new GwtRpc("container");
        token = ((AuthenticationResult) rpc.execute(new AuthenticationAction("admin", "admin")).result).getToken();
        run(new CreateUserAction(ADMIN, ADMIN));
        run(new AlterRolesAction(new User(ADMIN, new HashSet<>(Set.of(Role.USER))), new HashSet<>(Set.of(Role.SERVER_ADMIN))));
    }

    /** Runs the action as the default administrator. */
    private static Object run(final BaseAction<?> action) throws Exception {
        action.setToken(token);
        return rpc.execute(action).result;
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
        openLoggedIn(RunningServer.url() + fragment, ADMIN, ADMIN);
    }

    private static void openLoggedIn(final String url, final String user, final String password)
        throws InterruptedException {
        final By menu = By.cssSelector("a[href='#Administration:']");
        final By passwordBox = By.cssSelector("input[type=password]");
        // a new page load, also where only the fragment differs from the page shown
        browser.get("about:blank");
        browser.get(url);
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
        openLoggedIn(RunningServer.url(), "admin", "admin");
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
        openLoggedIn(RunningServer.url() + "#Administration:", "bob", "secret");
        waitFor(By.xpath(tab("User profile")));
        assertTrue(browser.findElements(By.xpath(tab("Users"))).isEmpty());
        assertTrue(browser.findElements(By.xpath(tab("Security"))).isEmpty());
    }

    /** The examples entry: a link in the module menu and a home tile, which opens the examples page. */
    @Test
    @Order(8)
    void examplesMenuItemAndHomeTileOpenTheExamples() throws InterruptedException {
        browser.manage().deleteAllCookies();
        openLoggedIn("");
        // the menu link, then the tile's name link
        waitUntil(d -> d.findElements(By.xpath("//a[@href='examples/'][.='Examples']")).size() == 2);
        click("(//a[@href='examples/'][.='Examples'])[2]");
        waitUntil(d -> d.getCurrentUrl().endsWith("/examples/") && d.getTitle().equals("Examples"));
    }

    /** User profile: a wrong current password changes nothing; the right one sets the new password. */
    @Test
    @Order(9)
    void aUserChangesHisPasswordGivingTheCurrentOne() throws Exception {
        run(new CreateUserAction("pwuser", "pw1"));
        browser.manage().deleteAllCookies();
        openLoggedIn(RunningServer.url() + "#Administration:profile", "pwuser", "pw1");
        changePassword("wrong", "pw2");
        waitUntil(d -> Browser.page().contains("The current password is incorrect"));
        assertTrue(authenticates("pwuser", "pw1"));
        changePassword("pw1", "pw2");
        waitUntil(d -> Browser.page().contains("The password has been changed"));
        assertTrue(authenticates("pwuser", "pw2"));
        assertFalse(authenticates("pwuser", "pw1"));
    }

    private static void changePassword(final String current, final String password) throws InterruptedException {
        final String[][] fields = {{"Current password", current}, {"New password", password}, {"Reenter password", password}};
        for (final String[] field : fields) {
            click("//td[.='" + field[0] + "']/following-sibling::td//input[@type='password']");
            browser.findElement(By.xpath("//td[.='" + field[0] + "']/following-sibling::td//input")).sendKeys(field[1]);
        }
        click("//button[.='Change password']");
    }

    private static boolean authenticates(final String user, final String password) throws Exception {
        return ((AuthenticationResult) rpc.execute(new AuthenticationAction(user, password)).result).isAuthenticated();
    }

    /**
     * Domain administration with domain security on: the roles dialog changes a domain user's roles, as a reload
     * shows. The new-domain form shows no loading text while nothing is being created.
     */
    @Test
    @Order(10)
    void theRolesDialogChangesADomainUsersRoles() throws Exception {
        run(new SetSecurityConfigAction(new SecurityConfigDetails(true, true), 1));
        try {
            final DomainId domain = new DomainId(((CreateDomainResult) run(new CreateDomainAction("cpt-roles"))).getDomain().id);
            run(new CreateUserAction("roleuser", "roleuser"));
            run(new AlterDomainUserRolesAction(domain, new HashSet<>(Set.of(new User("roleuser", new HashSet<>(Set.of(Role.USER))))),
                new HashSet<>(Set.of(Role.USER))));
            browser.manage().deleteAllCookies();
            openLoggedIn("#Administration:domain");
            openDomainUsers();
            assertFalse(Browser.page().contains("Loading..."));
            click("//div[@title='Edit roles']");
            click("//div[contains(@class,'gwt-DialogBox')]//label[.='Domain admin']");
            click("//button[.='OK']");
            waitUntil(d -> Browser.page().contains("Domain admin, User"));
            browser.navigate().refresh();
            openDomainUsers();
            waitUntil(d -> Browser.page().contains("Domain admin, User"));
        } finally {
            run(new SetSecurityConfigAction(new SecurityConfigDetails(true, false), 1));
        }
    }

    private static void openDomainUsers() throws InterruptedException {
        click("//td//div[.='cpt-roles']");
        click("//div[normalize-space(.)='Environments']/following::div[normalize-space(.)='Users'][1]");
        waitUntil(d -> Browser.page().contains("roleuser"));
    }

    /** A server of the starter edition (a process of its own) shows the starter administration: domains, no security. */
    @Test
    @Order(11)
    void theStarterEditionHasTheStarterAdministration(@TempDir final Path workspace) throws Exception {
        try (RunningServer.Forked server = RunningServer.fork(workspace, "-Drtcp.edition.full=false")) {
            browser.manage().deleteAllCookies();
            openLoggedIn(server.url + "#Administration:", "admin", "admin");
            waitFor(By.xpath(tab("Domains and environments")));
            assertTrue(browser.findElements(By.xpath(tab("Security"))).isEmpty());
            assertTrue(browser.findElements(By.xpath(tab("Results databases"))).isEmpty());
        }
    }

    /** Results databases: for a saved database the user ticks "Change password" to send a new one. */
    @Test
    @Order(12)
    void theChangePasswordBoxOfASavedResultsDatabaseCanBeTicked() throws Exception {
        final WireResultsDatabaseDescriptor saved = ((AlterDatabaseDescriptorResult) run(new AlterDatabaseDescriptorAction(
            new WireResultsDatabaseDescriptor(null, "cpt-results", DatabaseDescriptorType.CUSTOM, DatabaseDriver.MYSQL,
                "jdbc:mysql://127.0.0.1:1/none", "results", true, "results")))).getDescriptor();
        try {
            browser.manage().deleteAllCookies();
            openLoggedIn("#Administration:results");
            click("(//div[starts-with(.,'cpt-results')])[last()]");
            click("//label[.='Change password']");
            waitUntil(d -> d.findElement(By.xpath("//label[.='Change password']/preceding-sibling::input")).isSelected());
        } finally {
            run(new DeleteDatabaseDescriptorAction(saved));
        }
    }
}
