/*
 * Runs the example applications against the server started through RunningServer and checks them
 * over HTTP. Requests go through call, which always sends a JSON content type and sends a body
 * only when one is given. The id helper pulls the numeric id out of a POST reply, so later
 * requests can address the new phonebook entry. The phonebook tests remove the entries they add to
 * the shared server.
 */
package com.zaldarex.server.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.server.discovery.DiscoveryService;
import com.zaldarex.server.testing.RunningServer;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The examples: the index page, the phonebook page and REST service with its descriptions, and the
 * SOAP login and echo services.
 */
class ExamplesJobsTest {

    /**
     * One phonebook entry as JSON; the update test turns Ann into Anne in it.
     */
    private static final String ENTRY = "{\"title\":\"Dr\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"phoneNumber\":\"123\"}";

    private static HttpResponse<String> call(final String method, final String path, final String json) throws Exception {
        return RunningServer.send(HttpRequest.newBuilder().header("Content-Type", "application/json")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)), path);
    }

    private static String id(final HttpResponse<String> added) {
        // Takes the first "id": followed by digits, so a reply such as {"id":42,...} gives 42. If
        // no id is found, the body becomes the failure message.
        Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(added.body());
        assertTrue(m.find(), added.body());
        return m.group(1);
    }

    @Test
    void indexPageIsServedAndOtherFormsRedirectToIt() throws Exception {
        HttpResponse<String> index = call("GET", "examples/", null);
        assertEquals(200, index.statusCode());
        assertTrue(index.body().contains("phonebook/"));
        assertTrue(index.headers().firstValue("Content-Security-Policy").isPresent());
        // The path without its trailing slash is redirected to the index page, and the query
        // string is kept.
        HttpResponse<String> bare = call("GET", "examples?locale=fr", null);
        assertEquals(302, bare.statusCode());
        assertTrue(bare.headers().firstValue("Location").orElse("").endsWith("/examples/?locale=fr"));
    }

    @Test
    void phonebookPageAndDescriptionsLoad() throws Exception {
        assertTrue(call("GET", "examples/phonebook/", null).body().contains("ng-app=\"phonebook\""));
        for (String lib : new String[] {"phonebook.js", "libs/angular.min.js", "libs/jquery.min.js", "libs/bootstrap.min.js",
                "libs/bootstrap.min.css", "fonts/glyphicons-halflings-regular.woff"}) {
            assertEquals(200, call("GET", "examples/phonebook/" + lib, null).statusCode(), lib);
        }
        String wadl = call("GET", "examples/phonebook/phonebook.wadl", null).body();
        // The return value is ignored; the call is made before the application context is read
        // from the provider.
        RunningServer.url();
        String base = ApplicationContextProvider.getProvider().getApplicationContext().getBean(DiscoveryService.class).getBaseURI();
        // The WADL's base attribute must be the discovery service's base URI followed by the
        // phonebook path.
        assertTrue(wadl.contains("base=\"" + base + "/examples/phonebook/\""), wadl);
        assertTrue(call("GET", "examples/phonebook/api/phonebook.raml", null).body().startsWith("#%RAML"));
        assertTrue(call("GET", "examples/phonebook/phonebook-openapi3.0.json", null).body().contains("\"openapi\""));
        assertTrue(call("GET", "examples/phonebook/api/swagger.json", null).body().contains("/examples/phonebook/api"));
    }

    @Test
    void phonebookEntriesAreAddedReadUpdatedAndDeleted() throws Exception {
        String id = id(call("POST", "examples/phonebook/api", ENTRY));
        assertTrue(call("GET", "examples/phonebook/api?lastname=Lee", null).body().contains("\"id\":" + id));
        assertEquals(200, call("PUT", "examples/phonebook/api/" + id, ENTRY.replace("Ann", "Anne")).statusCode());
        assertTrue(call("GET", "examples/phonebook/api/" + id, null).body().contains("\"firstName\":\"Anne\""));
        assertEquals(200, call("DELETE", "examples/phonebook/api/" + id, null).statusCode());
        // After the delete, both reading and deleting the same id answer 404, and an id that is
        // not a number answers 400.
        assertEquals(404, call("GET", "examples/phonebook/api/" + id, null).statusCode());
        assertEquals(404, call("DELETE", "examples/phonebook/api/" + id, null).statusCode());
        assertEquals(400, call("GET", "examples/phonebook/api/abc", null).statusCode());
    }

    @Test
    void phonebookRefusesEntriesPastOneHundred() throws Exception {
        List<String> added = new ArrayList<>();
        try {
            HttpResponse<String> response;
            // Posts until a reply is not 200. The id of each accepted entry is kept so that the
            // finally block can remove it, and more than 100 accepted posts fails the test.
            while ((response = call("POST", "examples/phonebook/api", ENTRY)).statusCode() == 200) {
                added.add(id(response));
                assertTrue(added.size() <= 100);
            }
            assertEquals(507, response.statusCode());
            // The refusal must come after at least one accepted post.
            assertFalse(added.isEmpty());
        } finally {
            for (String id : added) {
                call("DELETE", "examples/phonebook/api/" + id, null);
            }
        }
    }

    @Test
    void soapLoginGivesTokenAndEchoReturnsText() throws Exception {
        // A SOAP 1.1 envelope; %s takes the body element of each request.
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";
        HttpResponse<String> login = RunningServer.send(HttpRequest.newBuilder().header("Content-Type", "text/xml")
                .POST(HttpRequest.BodyPublishers.ofString(String.format(envelope, "<Login><user>u</user></Login>"))), "examples/ws/login");
        assertEquals(200, login.statusCode());
        // (?s) lets the dot match line breaks, because matches() must cover the whole body. The
        // token is 36 hex digits and dashes, the length of a UUID in text form.
        assertTrue(login.body().matches("(?s).*<Token>[0-9a-f-]{36}</Token>.*"), login.body());
        HttpResponse<String> echo = RunningServer.send(HttpRequest.newBuilder().header("Content-Type", "text/xml")
                .POST(HttpRequest.BodyPublishers.ofString(String.format(envelope, "<echo><echoString>hello there</echoString></echo>"))), "examples/ws/echo");
        assertTrue(echo.body().contains("<echoStringReturn>hello there</echoStringReturn>"), echo.body());
    }
}
