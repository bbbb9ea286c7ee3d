/*
 * Serves the last hour of a stub's event counts read from KairosDB. getRecentActivity checks that
 * the stub exists, asks buildQuery for a JSON query that sums each metric in METRIC_NAMES into
 * 60-second buckets, sends it through the injected client, and hands the returned reader to
 * StubActivity.create. create turns the sparse time-value pairs into one dense, zero-filled list
 * per metric, keyed by the display names from METRIC_NAMES. METRIC_NAMES is shared by query
 * building and parsing, so a metric added there is both requested and named in the output.
 */
package com.zaldarex.server.vie.server.stub.api;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zaldarex.server.vie.server.api.ApiErrorResponseBody;
import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.StubReadService;
import com.ibm.greenhat.metric.server.kairosdb.KairosDBClient;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.io.Reader;
import java.net.ConnectException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(path = "/stubs/", produces = MediaType.APPLICATION_JSON_VALUE)
@Tag(name = "stubs")
public class MetricsAPI {

    private static final Logger logger =
            LoggerFactory.getLogger(MetricsAPI.class);
    /**
     * Width of each sampling bucket in milliseconds; over the one-hour window used by
     * getRecentActivity it yields 60 buckets.
     */
    private static final Long RECENT_ACTIVITY_SAMPLE_SIZE = 60000l;
    /**
     * Maps the KairosDB metric names sent in the query to the property names written in the
     * response; create looks up result names here, so a result whose name is absent would be
     * stored under a null key.
     */
    private static final Map<String, String> METRIC_NAMES;
    private KairosDBClient client;
    private StubReadService stubService;
    static {
        Map<String, String> names = new HashMap<>();
        names.put("rtvs.stub.evt_in", "received");
        names.put("rtvs.stub.evt_match", "virtualized");
        METRIC_NAMES = Collections.unmodifiableMap(names);
    }

    public MetricsAPI(KairosDBClient client, StubReadService stubService) {
        this.client = client;
        this.stubService = stubService;
    }

    @RequestMapping(path = "/{stubId}/activity", method = RequestMethod.GET)
    @Operation(
            summary = "Retrieve stub metrics",
            description = "Retrieves the metrics (interactions) of the specified stub.")
    public ResponseEntity<?> getRecentActivity(
            @PathVariable("stubId")
            @Parameter(
                    description = "The ID of the managed stub") String stubId) {
        Stub stub = stubService.readStub(stubId);
        if (stub == null) {
            // An unknown stub ID is answered with 400 and an error body before any query is sent.
            return ResponseEntity.badRequest().body(
                    new ApiErrorResponseBody("Unknown stub"));
        }
        Reader reader;
        try {
            Instant now = Instant.now();
            // The window is exactly one hour ending now, and the same start and end go to both the
            // query and create, so the bucket grid matches the requested range.
            Instant start = now.minus(Duration.ofHours(1));
            String query = buildQuery(stubId, start, now,
                    RECENT_ACTIVITY_SAMPLE_SIZE);
            reader = client.queryMetrics(query);
            return ResponseEntity
                    .ok(StubActivity.create(reader, start, now, RECENT_ACTIVITY_SAMPLE_SIZE));
        } catch (ConnectException ex) {
            logger.error("Failed to read activity data as connection could not be established to Kairos");
            return ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE)
                    .build();
        } catch (IOException | KairosDBClient.UnexpectedKairosDBResponseCodeException e) {
            logger.error("Failed to read activity data", e);
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                    .build();
        }
    }

    /**
     * Builds one query entry per metric, filtered by the stub_configuration tag equal to stubId
     * and summed into sampleSize-millisecond buckets aligned to the sampling grid, then adds
     * absolute start and end times in epoch milliseconds and a cache_time of 0. Entry order
     * follows the key set's iteration order, which does not matter because create matches results
     * by name.
     */
    private static String buildQuery(String stubId, Instant start, Instant end,
            Long sampleSize) {
        StringBuilder query = new StringBuilder("{\"metrics\":[");
        Iterator<String> keys = METRIC_NAMES.keySet().iterator();
        while (keys.hasNext()) {
            String metricName = keys.next();
            query.append(
                    "{\"tags\":{\"stub_configuration\": [\"" + stubId + "\"]}, "
                            + " \"name\":\"" + metricName + "\", "
                            + " \"exclude_tags\": true, "
                            + " \"aggregators\":[{"
                            + "    \"name\":\"sum\","
                            + "    \"align_sampling\":true,"
                            + "    \"sampling\":{"
                            + "      \"value\":\"" + sampleSize + "\","
                            + "\"unit\":\"milliseconds\"" + "    },"
                            + "    \"align_start_time\":false" + "}]}");
            // A comma is written only when another key follows, so the array never ends with a
            // trailing comma.
            if (keys.hasNext()) {
                query.append(',');
            }
        }
        query.append("],");
        query.append("\"cache_time\":0,");
        query.append("\"start_absolute\":" + start.toEpochMilli() + ",");
        query.append("\"end_absolute\":" + end.toEpochMilli() + "}");
        return query.toString();
    }

    /**
     * Response body: start and end as ISO-8601 strings, the bucket count and width, plus one
     * top-level property per metric holding its bucket values.
     */
    public static class StubActivity {
        private Map<String, List<Integer>> metrics;
        @JsonProperty("start")
        public final String start;
        @JsonProperty("end")
        public final String end;
        @JsonProperty("sampleCount")
        public final int sampleCount;
        @JsonProperty("sampleSize")
        public final Long sampleSize;

        public StubActivity(Map<String, List<Integer>> metrics,
                Instant start, Instant end, Long sampleSize) {
            this.metrics = metrics;
            this.start = start.toString();
            this.end = end.toString();
            this.sampleCount = getSampleCount(metrics);
            this.sampleSize = sampleSize;
        }

        /**
         * Flattens the metrics map into the enclosing JSON object, so each display name such as
         * "received" appears beside start and end instead of under a nested field.
         */
        @JsonAnyGetter
        public Map<String, List<Integer>> getMetrics() {
            return metrics;
        }

        /**
         * The KairosDB query does not return a result value for every sampling
         * period. So, we have to build our data from the set of epoch-value
         * samples, making sure to add zeroes to fill any periods with no data.
         */
        public static StubActivity create(Reader reader, Instant start,
                Instant end, Long sampleSize)
                throws JsonProcessingException, IOException {
            // Each entry of "queries" corresponds to one metric in the request; only its first
            // result is read.
            JsonNode queries = new ObjectMapper().readTree(reader)
                    .get("queries");
            Map<String, List<Integer>> metrics = new HashMap<>();
            for (JsonNode query : queries) {
                JsonNode result = query.at("/results/0");
                String metricName = result.get("name").asText();
                List<Integer> sampleData = new ArrayList<>();
                metrics.put(METRIC_NAMES.get(metricName), sampleData);
                JsonNode values = result.get("values");
                Duration sampleDuration = Duration.ofMillis(sampleSize);
                // currentSampleEnd is the exclusive end of the bucket to be filled next; the first
                // bucket covers start to start plus sampleSize.
                Instant currentSampleEnd = start.plus(sampleDuration);
                for (Iterator<JsonNode> valuesIt = values.elements(); valuesIt
                        .hasNext();) {
                    JsonNode sample = valuesIt.next();
                    Instant sampleTime = Instant
                            .ofEpochMilli(sample.get(0).asLong());
                    // Zeros are added for every bucket ending at or before this sample's
                    // timestamp. With start 0 and 60000 ms buckets, a sample at 150000 adds zeros
                    // for the buckets ending at 60000 and 120000, then its value fills the bucket
                    // ending at 180000 as index 2.
                    while (currentSampleEnd.isBefore(sampleTime) || currentSampleEnd
                            .equals(sampleTime)) {
                        sampleData.add(0);
                        currentSampleEnd = currentSampleEnd
                                .plus(sampleDuration);
                    }
                    sampleData.add(sample.get(1).asInt());
                    currentSampleEnd = currentSampleEnd.plus(sampleDuration);
                    // Stops reading values once the next bucket would end after end, so later
                    // values in the result are ignored.
                    if (currentSampleEnd.isBefore(end) || currentSampleEnd
                            .equals(end)) {
                        continue;
                    } else {
                        break;
                    }
                }
                // Pads trailing empty buckets up to the last one ending at or before end; for a
                // one-hour window with 60000 ms buckets each list ends with 60 entries, provided
                // no sample timestamp lies at or after end.
                while (currentSampleEnd.isBefore(end) || currentSampleEnd
                        .equals(end)) {
                    sampleData.add(0);
                    currentSampleEnd = currentSampleEnd.plus(sampleDuration);
                }
            }
            return new StubActivity(metrics, start, end, sampleSize);
        }

        /**
         * Reports the length of whichever list the map yields first, relying on the lists sharing
         * one length; an empty map gives 0.
         */
        private static int getSampleCount(Map<String, List<Integer>> metrics) {
            if (metrics.isEmpty()) {
                return 0;
            }
            return metrics.entrySet().iterator().next().getValue().size();
        }
    }

}
