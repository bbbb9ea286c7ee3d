/*
 * Drives the results gallery and the library screen end to end in a browser against the running
 * server. The one-time setup registers a results database through ResultsJobsTest.descriptor and
 * creates a domain. It gives admin the USER role there and publishes an artifact pack to that
 * domain over REST. Only then is the browser started and logged in. Tests move between screens by
 * setting location.hash through script and find elements by XPath, sharing one browser session
 * that is quit after the last test.
 */
package com.zaldarex.server.results;

import static com.zaldarex.server.testing.Browser.await;
import static com.zaldarex.server.testing.Browser.click;
import static com.zaldarex.server.testing.Browser.find;
import static com.zaldarex.server.testing.Browser.page;
import static com.zaldarex.server.testing.Browser.script;
import static com.zaldarex.server.testing.Browser.waitForText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.role.RoleService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.library.LibraryJobsTest;
import com.zaldarex.server.testing.Browser;
import com.zaldarex.server.testing.RunningServer;

import java.net.http.HttpRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.springframework.context.ApplicationContext;

/**
 * The results gallery over the sample results database (MariaDB on 127.0.0.1:3307, see
 * src/test/resources/results-db/start.sh) and the library screen, in headless Chromium after logging in
 * through the page. The database descriptor is registered and the artifact published before the browser
 * starts.
 */
class ResultsAndLibraryScreensTest {

    /**
     * Name of the domain created in setup: the artifact is published under it and the library test
     * picks it in the selector, so all three uses must match.
     */
    private static final String LIBRARY_DOMAIN = "LibraryScreen";

    /**
     * Driver from Browser.startLoggedIn, used directly for frame switching, reading the current
     * URL and counting elements; the other helpers are static on Browser.
     */
    private static WebDriver browser;

    @BeforeAll
    static void registerDatabasePublishArtifactAndLogIn() throws Exception {
        // The returned URL is discarded; the call is made for its effect ahead of reading the
        // application context below.
        RunningServer.url();
        final ApplicationContext context = ApplicationContextProvider.getProvider().getApplicationContext();
        // Registers the sample database as ScreenSample, the name the gallery hashes below refer
        // to; the port comes from the results.db.port system property, defaulting to 3307.
        ResultsJobsTest.descriptor(context, "ScreenSample",
                "jdbc:mysql://127.0.0.1:" + Integer.getInteger("results.db.port", 3307) + "/results");

        final DomainService domainService = context.getBean("domainService", DomainService.class);
        final Domain domain = new Domain();
        domain.setName(LIBRARY_DOMAIN);
        // A failed add stops the whole class here, before any browser is started.
        assertTrue(domainService.addDomain(domain).isSuccess());
        // Logging in through the service yields both the user for the role grant and a session
        // token for the publish request.
        final AuthenticationResponse admin = context.getBean("authenticationService", AuthenticationService.class)
                .authenticate("admin", "admin");
        // The domain is looked up by name and then by id so admin becomes a member of the domain
        // the artifact is published to.
        context.getBean("roleService", RoleService.class).addRole(domainService.getDomainId(domainService.getDomain(LIBRARY_DOMAIN)),
                admin.getUser(), Role.USER);
        // The test tool publishes with domain security on, as LibraryJobsTest does.
        final SecurityEnablementService security = context.getBean("securityEnablementService", SecurityEnablementService.class);
        security.setDomainSecurityEnabled(true);
        try {
            // Sends the zip built by LibraryJobsTest with the session token as authorization; 201
            // means the artifact was created.
            assertEquals(201, RunningServer.send(HttpRequest.newBuilder()
                    .header("Authorization", "X-Jazz-Session " + admin.getToken().stringValue())
                    .header("Content-Type", "application/x-zip").POST(HttpRequest.BodyPublishers.ofByteArray(LibraryJobsTest.artifactPack())),
                    "rest/library/" + LIBRARY_DOMAIN + "/").statusCode());
        } finally {
            // Reset in finally so later tests run with domain security off even when the publish
            // fails.
            security.setDomainSecurityEnabled(false);
        }

        // The browser starts only after the database and artifact exist, so the first screen
        // already sees them.
        browser = Browser.startLoggedIn("admin", "admin");
        // Waiting for this text shows that login finished and the main screen rendered.
        waitForText("Library");
    }

    @AfterAll
    static void stopBrowser() {
        Browser.quit();
    }

    /** A node of the gallery's tree by its name (the cell puts a non-breaking space before it). */
    private static String treeItem(final String name) {
        // Because the match uses contains, a name that is part of another, such as Order within
        // Order Suite, matches both nodes.
        return "//*[@role='treeitem']//div[contains(text(), '" + name + "')]";
    }

    @Test
    void galleryListsItemsExpandsExecutionsAndOpensTheirReport() throws Exception {
        // 2024-01-01 to 2024-01-04: every sample execution.
        script("location.hash = '#Results:ScreenSample:suites?from=1704067200000&to=1704326400000'");
        // Expands project, then folder, then suite; each node only appears once its parent is
        // open.
        click(treeItem("Shop"));
        click(treeItem("Suites"));
        click(treeItem("Order Suite"));
        // Waiting for the second execution link ensures both are listed before the first is
        // opened.
        find("//a[.='2024-01-02 00:00:00']");
        click("//a[.='2024-01-01 00:00:00']");

        // The scenario row with its start time shows that the opened execution's records have
        // loaded.
        find("//tr[contains(., 'Order Scenario')][contains(., '2024-01-01 00:00:02')]");
        // The summary report lives in an iframe, so the driver must enter it to read its text.
        browser.switchTo().frame(find("//iframe[contains(@src, 'reports/testsuite-summary.html')]"));
        try {
            await("summary report", () -> page().contains("Summary Report") && page().contains("Order Suite"));
        } finally {
            // Returning to the main document in finally keeps later tests, which share this
            // browser, from running inside the frame.
            browser.switchTo().defaultContent();
        }
    }

    @Test
    void previousAndNextWalkTheExecutionsOfATestInOrder() throws Exception {
        // Opens the test view directly on execution 102, the id after the last colon, over the
        // full time range.
        script("location.hash = '#Results:ScreenSample:tests:Shop/Suites/Place%20Order%20Test:102?from=1704067200000&to=1704326400000'");
        // XPath template for the records-grid cell holding a given start time.
        final String record = "//tr[contains(., 'Place Order Test')]/td[.='%s']";
        find(String.format(record, "2024-01-01 00:00:02"));
        // Each step gives the button, the execution id expected in the URL and the start time
        // expected in the grid. The walk goes forward twice (102 to 103 to 112) and back twice,
        // ending at 102.
        final String[][] walk = {{"Next", "103", "2024-01-01 00:00:11"}, {"Next", "112", "2024-01-02 00:00:02"},
            {"Previous", "103", "2024-01-01 00:00:11"}, {"Previous", "102", "2024-01-01 00:00:02"}};
        for (String[] step : walk) {
            click("//div[@title='" + step[0] + " execution']");
            // shown only while the records grid has a height
            find(String.format(record, step[2]));
            // The id is checked between a colon and the query string, so 103 cannot match inside a
            // longer id.
            assertTrue(browser.getCurrentUrl().contains(":" + step[1] + "?"), browser.getCurrentUrl());
            // Exactly one Next button must remain after every step, including on 112, the last
            // execution reached.
            assertEquals(1, browser.findElements(By.xpath("//div[@title='Next execution']")).size());
        }
    }

    @Test
    void theRootSuiteLinkOpensTheSuiteExecutionUnderItsDatabase() throws Exception {
        // No execution id is given here, only the test path and range.
        script("location.hash = '#Results:ScreenSample:tests:Shop/Suites/Place%20Order%20Test?from=1704067200000&to=1704326400000'");
        click("//a[.='Order Suite']");
        find("//tr[contains(., 'Order Scenario')][contains(., '2024-01-01 00:00:02')]");
        // The breadcrumb names the database with the search type in parentheses.
        find("//a[.='ScreenSample (SUITES)']");
        // Arriving through the root suite link shows no Selected execution link.
        assertEquals(0, browser.findElements(By.xpath("//a[.='Selected execution']")).size());
    }

    @Test
    void libraryListsTheDomainsArtifactsAndShowsOne() throws Exception {
        // The domain is chosen before the library opens, so the screen works on that domain.
        click("//select/option[.='" + LIBRARY_DOMAIN + "']");
        script("location.hash = '#Library:'");
        // The row is matched by artifact name, description and owner together, and then its View
        // button is clicked.
        click("//tr[contains(., 'Orders')][contains(., 'Order traffic')][contains(., 'admin')]//button[.='View']");
        find("//div[contains(@class,'gwt-DialogBox')][contains(., 'View artifact metadata')]");
        // Polls until the dialog's inputs and text areas, taken in document order and joined with
        // bars, hold the artifact's four fields; polling covers values filled in after the dialog
        // appears.
        await("artifact shown", () -> "Orders|Order traffic|Recorded orders|orders".equals(script(
                "return Array.from(document.querySelectorAll('.gwt-DialogBox input, .gwt-DialogBox textarea')).map(e => e.value).join('|')")));
    }
}
