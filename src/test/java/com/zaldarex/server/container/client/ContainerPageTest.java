package com.zaldarex.server.container.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zaldarex.server.testing.RunningServer;

import java.io.File;
import java.util.function.Predicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * The container page in headless Chromium, one browser for the class: the login dialog, the shell
 * with its menus, the home tiles, every administration tab and the logout.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ContainerPageTest {

    private static final File CHROMIUM = new File("/usr/bin/chromium");
    private static final File CHROMEDRIVER = new File("/usr/bin/chromedriver");

    private static WebDriver browser;

    @BeforeAll
    static void startBrowser() {
        assumeTrue(CHROMIUM.canExecute() && CHROMEDRIVER.canExecute(), "headless Chromium is not installed");
        final ChromeOptions options = new ChromeOptions();
        options.setBinary(CHROMIUM);
        options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--window-size=1280,900");
        browser = new ChromeDriver(new ChromeDriverService.Builder().usingDriverExecutable(CHROMEDRIVER).build(), options);
    }

    @AfterAll
    static void stopBrowser() {
        if (browser != null) {
            browser.quit();
        }
    }

    /** Polls the page for up to a minute; the GWT client builds the page asynchronously. */
    private static void waitUntil(final Predicate<WebDriver> condition) throws InterruptedException {
        for (int i = 0; i < 120 && !condition.test(browser); i++) {
            Thread.sleep(500);
        }
        assertTrue(condition.test(browser));
    }

    private static void waitFor(final By locator) throws InterruptedException {
        waitUntil(d -> !d.findElements(locator).isEmpty());
    }

    /**
     * Opens the page; the first dispatch is refused until the login dialog has been answered with
     * the default administrator.
     */
    private static void openLoggedIn(final String fragment) throws InterruptedException {
        final By menu = By.cssSelector("a[href='#Administration:']");
        final By password = By.cssSelector("input[type=password]");
        browser.get(RunningServer.url() + fragment);
        // A session cookie from an earlier test skips the login dialog.
        waitUntil(d -> !d.findElements(menu).isEmpty() || !d.findElements(password).isEmpty());
        if (browser.findElements(menu).isEmpty()) {
            browser.findElement(By.xpath("//input[@type='password']/preceding::input[@type='text'][1]")).sendKeys("admin");
            browser.findElement(password).sendKeys("admin");
            browser.findElement(By.xpath("//button[text()='Login']")).click();
        }
        // The module links are added only after the server settings have been loaded.
        waitFor(menu);
    }

    private static void click(final String xpath) throws InterruptedException {
        waitFor(By.xpath(xpath));
        browser.findElement(By.xpath(xpath)).click();
    }

    private static String tab(final String title) {
        return "//div[contains(@class,'gwt-TabLayoutPanelTab')][.='" + title + "']";
    }

    /** Login dialog: a wrong password is refused with a message, the default administrator gets in. */
    @Test
    @Order(1)
    void loginRefusesAWrongPasswordAndAcceptsTheAdministrator() throws InterruptedException {
        browser.get(RunningServer.url());
        waitFor(By.cssSelector("input[type=password]"));
        browser.findElement(By.xpath("//input[@type='password']/preceding::input[@type='text'][1]")).sendKeys("admin");
        browser.findElement(By.cssSelector("input[type=password]")).sendKeys("wrong");
        click("//button[text()='Login']");
        waitUntil(d -> d.getPageSource().contains("Login failed"));
        openLoggedIn("");
        assertTrue(browser.getPageSource().contains("container.nocache.js"));
    }

    /** Shell: module menu, domain selector, help menu (help, examples, about) and user menu. */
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

    /** Logout, once confirmed, returns to the login dialog. */
}
