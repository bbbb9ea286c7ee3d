/*
 * Drives the Scheduling screen in headless Chromium against the embedded server and checks each
 * effect through the REST API. Setup starts a stub agent tagged screentag and a browser. The test
 * signs in over HTTP, posts a one-time schedule, logs in through the page and then clicks the
 * row's buttons in order. After each click it waits on the server's state, because the page
 * rebuilds its rows on every poll.
 */
package com.zaldarex.server.scheduling.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.server.testing.Browser;
import com.zaldarex.server.testing.RunningServer;
import com.zaldarex.server.vie.server.VieJobsTest;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;

import stubs.vie.VieAgent;

/**
 * The Scheduling screen in headless Chromium: a scheduled test is listed, paused, resumed, run now and removed.
 */
class SchedulingScreenTest {

    /**
     * Posted as the test's archive body, with Content-Type application/zip, when the schedule is
     * created.
     */
    private static final byte[] ZIP = {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static WebDriver browser;

    @BeforeAll
    static void startBrowser() throws Exception {
        // The agent's tag matches the schedule's @Tags:screentag filter, so the Run now click can
        // be dispatched to this agent.
        new VieAgent(RunningServer.url(), "*", "screentag").start(300);
        browser = Browser.start();
    }

    @AfterAll
    static void stopBrowser() {
        // The agent stays up for the test run: the server offers a closed one stubs until it finds it lost.
        Browser.quit();
    }

    /** Polls for up to a minute; the screen polls the server every five seconds and is rebuilt each time. */
    private static void await(final String what, final BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        // 120 rounds of 500 ms give the minute, and the condition is checked once before the first
        // sleep.
        for (int i = 0; i < 120 && !met; i++) {
            Thread.sleep(500);
            met = condition.getAsBoolean();
        }
        assertTrue(met, what);
    }

    /** Clicks the button with this title in the row of the test, again if a poll redrew the row meanwhile. */
    private static void click(final String title) throws InterruptedException {
        await(title, () -> {
            try {
                // Finds the row whose cell holds the schedule name screenrun, then a control in it
                // whose title or text is the one asked for. A missing, stale or covered element
                // throws WebDriverException, which makes await try again.
                browser.findElement(By.xpath("//tr[td/div[.='screenrun']]//div[@title='" + title + "' or .='" + title + "']"))
                        .click();
                return true;
            } catch (WebDriverException e) {
                return false;
            }
        });
    }

    private static HttpResponse<String> get(final String path) {
        try {
            // Uses the token stored in VieJobsTest.auth, so the test must sign in first. Checked
            // exceptions are wrapped because the callers are BooleanSupplier lambdas.
            return RunningServer.send(HttpRequest.newBuilder().GET().header("Authorization", VieJobsTest.auth), path);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void scheduledTestIsListedPausedResumedRunNowAndRemoved() throws Exception {
        VieJobsTest.auth = VieJobsTest.signIn("admin", "admin");
        // A Once schedule due an hour from now stays pending for the whole test, so only the Run
        // now click starts it.
        final HttpResponse<String> created = RunningServer.send(HttpRequest.newBuilder().header("Content-Type", "application/zip")
                .POST(HttpRequest.BodyPublishers.ofByteArray(ZIP)), "api/schedule/Once/" + (System.currentTimeMillis() + 3_600_000L)
                + "/screenrun/@Tags:screentag");
        assertEquals(201, created.statusCode(), created.body());
        // The id is whatever follows the /schedule/ prefix of the Location header.
        final String id = created.headers().firstValue("location").orElseThrow().substring("/schedule/".length());

        browser.get(RunningServer.url() + "#Scheduling:");
        await("login dialog", () -> !browser.findElements(By.cssSelector("input[type=password]")).isEmpty());
        browser.findElement(By.xpath("//input[@type='password']/preceding::input[@type='text'][1]")).sendKeys("admin");
        browser.findElement(By.cssSelector("input[type=password]")).sendKeys("admin");
        browser.findElement(By.xpath("//button[text()='Login']")).click();
        await("listed", () -> browser.getPageSource().contains("screentag"));

        click("Pause scheduling");
        // Matches the JSON text exactly, including the spaces around the colon.
        await("paused", () -> get("api/schedule/" + id + "/").body().contains("\"paused\" : true"));
        click("Resume scheduling");
        await("resumed", () -> get("api/schedule/" + id + "/").body().contains("\"paused\" : false"));
        click("Run now");
        await("run on the agent", () -> get("rest/agent/status/").body().contains("deployString=\"test" + id + "\""));
        click("Remove scheduling");
        // Removal must show on the server, as a 404, and on the page, where the row is gone.
        await("removed", () -> get("api/schedule/" + id + "/").statusCode() == 404 && !browser.getPageSource().contains("screenrun"));
    }
}
