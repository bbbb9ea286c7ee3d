package com.zaldarex.server.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.role.RoleService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.library.LibraryJobsTest;
import com.zaldarex.server.testing.RunningServer;

import java.io.File;
import java.net.http.HttpRequest;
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
import org.springframework.context.ApplicationContext;

/**
 * The results gallery over the sample results database (MariaDB on 127.0.0.1:3307, see
 * src/test/resources/results-db/start.sh) and the library screen, in headless Chromium after logging in
 * through the page. The database descriptor is registered and the artifact published before the browser
 * starts.
 */
class ResultsAndLibraryScreensTest {

    private static final File CHROMIUM = new File("/usr/bin/chromium");
    private static final File CHROMEDRIVER = new File("/usr/bin/chromedriver");
    private static final String LIBRARY_DOMAIN = "LibraryScreen";

    private static WebDriver browser;

    @BeforeAll
    static void registerDatabasePublishArtifactAndLogIn() throws Exception {
        assumeTrue(CHROMIUM.canExecute() && CHROMEDRIVER.canExecute(), "headless Chromium is not installed");
        RunningServer.url();
        final ApplicationContext context = ApplicationContextProvider.getProvider().getApplicationContext();
        ResultsJobsTest.descriptor(context, "ScreenSample",
                "jdbc:mysql://127.0.0.1:" + Integer.getInteger("results.db.port", 3307) + "/results");

        final DomainService domainService = context.getBean("domainService", DomainService.class);
        final Domain domain = new Domain();
        domain.setName(LIBRARY_DOMAIN);
        assertTrue(domainService.addDomain(domain).isSuccess());
        final AuthenticationResponse admin = context.getBean("authenticationService", AuthenticationService.class)
                .authenticate("admin", "admin");
        context.getBean("roleService", RoleService.class).addRole(domainService.getDomainId(domainService.getDomain(LIBRARY_DOMAIN)),
                admin.getUser(), Role.USER);
        // The test tool publishes with domain security on, as LibraryJobsTest does.
        final SecurityEnablementService security = context.getBean("securityEnablementService", SecurityEnablementService.class);
        security.setDomainSecurityEnabled(true);
        try {
            assertEquals(201, RunningServer.send(HttpRequest.newBuilder()
                    .header("Authorization", "X-Jazz-Session " + admin.getToken().stringValue())
                    .header("Content-Type", "application/x-zip").POST(HttpRequest.BodyPublishers.ofByteArray(LibraryJobsTest.artifactPack())),
                    "rest/library/" + LIBRARY_DOMAIN + "/").statusCode());
        } finally {
            security.setDomainSecurityEnabled(false);
        }

        final ChromeOptions options = new ChromeOptions();
        options.setBinary(CHROMIUM);
        options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--window-size=1280,900");
        browser = new ChromeDriver(new ChromeDriverService.Builder().usingDriverExecutable(CHROMEDRIVER).build(), options);
        browser.get(RunningServer.url());
        waitForText("Login");
        script("var t = Array.from(document.querySelectorAll('input[type=text]')).filter(e => e.offsetWidth > 0)[0];"
                + "t.value = 'admin'; document.querySelector('input[type=password]').value = 'admin';"
                + "for (const b of document.querySelectorAll('button')) if (b.innerText.indexOf('Login') >= 0) b.click();");
        waitForText("Library");
    }

    @AfterAll
    static void stopBrowser() {
        if (browser != null) {
            browser.quit();
        }
    }

    private static Object script(final String js, final Object... args) {
        return ((JavascriptExecutor) browser).executeScript(js, args);
    }

    private static String page() {
        return String.valueOf(script("return document.body.innerText"));
    }

    /** Polls for up to a minute; the GWT client builds the screens asynchronously. */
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

    private static void click(final String xpath) throws InterruptedException {
        find(xpath).click();
    }

    /** A node of the gallery's tree by its name (the cell puts a non-breaking space before it). */
    private static String treeItem(final String name) {
        return "//*[@role='treeitem']//div[contains(text(), '" + name + "')]";
    }

    @Test
    void galleryListsItemsExpandsExecutionsAndOpensTheirReport() throws Exception {
        // 2024-01-01 to 2024-01-04: every sample execution.
        script("location.hash = '#Results:ScreenSample:suites?from=1704067200000&to=1704326400000'");
        click(treeItem("Shop"));
        click(treeItem("Suites"));
        click(treeItem("Order Suite"));
        find("//a[.='2024-01-02 00:00:00']");
        click("//a[.='2024-01-01 00:00:00']");

        find("//tr[contains(., 'Order Scenario')][contains(., '2024-01-01 00:00:02')]");
        browser.switchTo().frame(find("//iframe[contains(@src, 'reports/testsuite-summary.html')]"));
        try {
            await("summary report", () -> page().contains("Summary Report") && page().contains("Order Suite"));
        } finally {
            browser.switchTo().defaultContent();
        }
    }

    @Test
    void libraryListsTheDomainsArtifactsAndShowsOne() throws Exception {
        click("//select/option[.='" + LIBRARY_DOMAIN + "']");
        script("location.hash = '#Library:'");
        click("//tr[contains(., 'Orders')][contains(., 'Order traffic')][contains(., 'admin')]//button[.='View']");
        find("//div[contains(@class,'gwt-DialogBox')][contains(., 'View artifact metadata')]");
        await("artifact shown", () -> "Orders|Order traffic|Recorded orders|orders".equals(script(
                "return Array.from(document.querySelectorAll('.gwt-DialogBox input, .gwt-DialogBox textarea')).map(e => e.value).join('|')")));
    }
}
