package com.zaldarex.server.vie.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.tsdb.TimeSeriesDatabase;

/**
 * The JSON API's stub activity: the received and virtualized series of a running stub, read from the
 * time-series database (JNDI metric/kairosdb/url) in one-minute samples over the last hour.
 */
class StubActivityJobTest {

    private static final URI DATABASE = URI.create(System.getProperty("metric.kairosdb.url", "http://localhost:8089/"));

    @BeforeAll
    static void databaseAgentAndAdmin() throws Exception {
        try (Socket probe = new Socket(DATABASE.getHost(), DATABASE.getPort())) {
            // already running
        } catch (IOException notRunning) {
            new TimeSeriesDatabase(DATABASE.getPort()).start();
        }
        VieJobsTest.agentAndAdmin();
    }

    @Test
    void activityHoldsTheStubsReceivedEventsPerMinute() throws Exception {
        String id = VieJobsTest.startStub(VieJobsTest.publishedStub("Activity"), "<start-stub/>");
        String point = "[{\"name\":\"rtvs.stub.evt_in\",\"timestamp\":" + (System.currentTimeMillis() - 300_000)
                + ",\"value\":7,\"tags\":{\"stub_configuration\":\"" + id + "\"}}]";
        assertEquals(204, HttpClient.newHttpClient().send(HttpRequest.newBuilder(DATABASE.resolve("/api/v1/datapoints"))
                .POST(HttpRequest.BodyPublishers.ofString(point)).build(), HttpResponse.BodyHandlers.discarding()).statusCode());
        JsonNode activity = VieJobsTest.json("GET", "api/stubs/" + id + "/activity", null);
        assertEquals(60, activity.get("sampleCount").asInt(), activity.toString());
        int received = 0;
        for (JsonNode count : activity.get("received")) {
            received += count.asInt();
        }
        assertEquals(7, received, activity.toString());
        assertEquals(60, activity.get("virtualized").size(), activity.toString());
    }
}
