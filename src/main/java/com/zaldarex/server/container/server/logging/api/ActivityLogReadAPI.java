package com.zaldarex.server.container.server.logging.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.server.logging.orm.LogEntry;
import com.zaldarex.server.container.server.logging.orm.LogEntryQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Contains logic that provides APIs for retrieving activity logs for a single entity. It is extended by API
 * classes that are dedicated for a specific entity type.
 */
public abstract class ActivityLogReadAPI {
    /**
     * Shared by all entity-specific subclasses.
     */
    private ActivityLogService logService;

    public ActivityLogReadAPI(ActivityLogService logService) {
        this.logService = logService;
    }

    /**
     * Reads the activity logs belonging to a specific entity.
     *
     * @param startTime          Return entries that were created after this time.
     * @param filterLevels       Return entries matching this level (e.g. "INFO" or "DEBUG").
     * @param filterSourceIds    Return entries that have a source ID in this list.
     * @param activityIds        Return entries that have an activity ID that's in this list.
     * @param endTime            Return entries that were created before this time.
     * @param offset             Number of entries to start at.
     * @param limit              Max entries to return. If not provided, will try returning all entries.
     * @return                   The activity entries.
     */
    public ActivityLogResponseBody readActivityLogs(Long startTime, List<String> filterLevels,
                                                    List<String> filterSourceIds, List<String> activityIds,
                                                    Long endTime, Integer offset, Integer limit) {
        // A missing start means from time zero. A missing end stays null and is passed through as
        // is.
        if (startTime == null) {
            startTime = 0L;
        }
        if (offset == null) {
            offset = 0;
        }
        if (limit == null) {
            // A missing limit becomes Integer.MAX_VALUE, which is effectively no cap.
            limit = Integer.MAX_VALUE;
        }

        LogEntryQuery query = new LogEntryQuery(startTime, endTime, filterLevels,
                null, null, filterSourceIds, activityIds, offset, limit, true);
        // The count comes from the same query as the entries and is returned as totalEntries.
        int logEntryCount = logService.getLogEntryCount(query);

        List<LogEntry> entries = logService.getLogEntries(query);
        List<ActivityLogEntryResponseBody> response = new ArrayList<>();
        for (LogEntry logEntry : entries) {
            response.add(new ActivityLogEntryResponseBody(logEntry));
        }
        return new ActivityLogResponseBody(entries, logEntryCount);
    }

    /**
     * Response body representation of a collection of activity log entry objects.
     */
    public static class ActivityLogResponseBody {
        /**
         * Each log entry is wrapped in a response body, in the order the service returned them.
         */
        private final List<ActivityLogEntryResponseBody> entries = new ArrayList<>();
        private int entryCount;

        public ActivityLogResponseBody(List<LogEntry> entries, int entryCount) {
            this.entryCount = entryCount;
            for (LogEntry logEntry : entries) {
                this.entries.add(new ActivityLogEntryResponseBody(logEntry));
            }
        }

        /**
         * Serialised as totalEntries, not entryCount.
         */
        @JsonProperty("totalEntries")
        public int getEntryCount() {
            return entryCount;
        }

        @JsonProperty("entries")
        public List<ActivityLogEntryResponseBody> getEntries() {
            return entries;
        }
    }

    /**
     * Response body representation of an individual activity log entry.
     */
    public static class ActivityLogEntryResponseBody {
        private LogEntry entry;

        public ActivityLogEntryResponseBody(LogEntry entry) {
            this.entry = entry;
        }

        @JsonProperty("id")
        public long getId() {
            return entry.getId();
        }

        @JsonProperty("level")
        public String getLevel() {
            return entry.getLevel();
        }

        @JsonProperty("created")
        public long getCreated() {
            return entry.getCreated();
        }

        @JsonProperty("received")
        public long getReceived() {
            return entry.getReceived();
        }

        @JsonProperty("sourceType")
        public String getSourceType() {
            return entry.getSourceType();
        }

        @JsonProperty("sourceHost")
        public String getSourceHost() {
            return entry.getSourceHost();
        }

        @JsonProperty("sourceId")
        public String getSourceId() {
            return entry.getSourceId();
        }

        @JsonProperty("message")
        public String getMessage() {
            return entry.getMessage();
        }

        @JsonProperty("activityId")
        public String getActivityId() {
            return entry.getActivityId();
        }

        @JsonProperty("context")
        public Map<String, String> getContext() {
            return entry.getContext();
        }
    }
}
