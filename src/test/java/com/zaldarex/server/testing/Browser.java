package com.zaldarex.server.testing;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * Headless Chromium (Debian's chromium and chromedriver) on the running server's page, with the waits the GWT
 * screens need. One browser at a time: the test classes run one after another.
 */
public final class Browser {

    private static final File CHROMIUM = new File("/usr/bin/chromium");
    private static final File CHROMEDRIVER = new File("/usr/bin/chromedriver");

    private static WebDriver browser;

    private Browser() {
    }

    /** Starts the browser; the calling test class is skipped where Chromium is not installed. */
    public static WebDriver start() {
        assumeTrue(CHROMIUM.canExecute() && CHROMEDRIVER.canExecute(), "headless Chromium is not installed");
        final ChromeOptions options = new ChromeOptions();
        options.setBinary(CHROMIUM);
        options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--window-size=1280,900");
        browser = new ChromeDriver(new ChromeDriverService.Builder().usingDriverExecutable(CHROMEDRIVER).build(), options);
        return browser;
    }

    /** Opens the application and logs in through its login dialog. */
    public static WebDriver startLoggedIn(final String user, final String password) throws InterruptedException {
        start().get(RunningServer.url());
        waitForText("Login");
        script("var t = Array.from(document.querySelectorAll('input[type=text]')).filter(e => e.offsetWidth > 0)[0];"
                + "t.value = arguments[0]; document.querySelector('input[type=password]').value = arguments[1];"
                + "for (const b of document.querySelectorAll('button')) if (b.innerText.indexOf('Login') >= 0) b.click();",
                user, password);
        return browser;
    }

    public static void quit() {
        if (browser != null) {
            browser.quit();
            browser = null;
        }
    }

    public static Object script(final String js, final Object... args) {
        return ((JavascriptExecutor) browser).executeScript(js, args);
    }

    public static String page() {
        return String.valueOf(script("return document.body.innerText"));
    }

    /** Polls for up to a minute; the GWT client builds the screens and the server state asynchronously. */
    public static void await(final String what, final BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 120 && !met; i++) {
            Thread.sleep(500);
            met = condition.getAsBoolean();
        }
        assertTrue(met, () -> what + " in: " + page());
    }

    public static void waitForText(final String text) throws InterruptedException {
        await(text, () -> page().contains(text));
    }

    /** The first element the XPath finds that shows once scrolled into view, waiting for it. */
    public static WebElement find(final String xpath) throws InterruptedException {
        final WebElement[] found = new WebElement[1];
        await(xpath, () -> {
            for (WebElement e : browser.findElements(By.xpath(xpath))) {
                try {
                    script("arguments[0].scrollIntoView({block: 'nearest'})", e);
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

    /**
     * Clicks like the user does; where a popup's glass covers the point, the click goes to the element itself.
     * Screens redraw their rows on every poll, so an element redrawn meanwhile is found again.
     */
    public static void click(final String xpath) throws InterruptedException {
        for (int attempt = 1;; attempt++) {
            final WebElement element = find(xpath);
            try {
                try {
                    element.click();
                } catch (StaleElementReferenceException redrawn) {
                    throw redrawn;
                } catch (WebDriverException covered) {
                    script("arguments[0].click()", element);
                }
                return;
            } catch (StaleElementReferenceException redrawn) {
                if (attempt == 5) {
                    throw redrawn;
                }
            }
        }
    }
}
