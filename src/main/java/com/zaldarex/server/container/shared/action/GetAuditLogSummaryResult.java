/*
 * Returns how many audit log entries matched and, for each audit field, the values a client may
 * offer as filters. The server fills the map one field at a time with putPossibleFilterValues, and
 * the client reads it back by field or as a whole map.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.customware.gwt.dispatch.shared.Result;

public class GetAuditLogSummaryResult implements Result {

    private int logEntryCount;
    private Map<WireAuditLogField, List<String>> possibleFilterValues;

    /**
     * This form leaves the map null, so the per-field get and put need setPossibleFilterValues
     * first.
     */
    @SuppressWarnings("unused")
    GetAuditLogSummaryResult() {
    }

    /**
     * Only this constructor creates the map, starting it empty.
     */
    public GetAuditLogSummaryResult(int logSize) {
        possibleFilterValues = new HashMap<WireAuditLogField, List<String>>();
        this.logEntryCount = logSize;
    }

    public int getLogEntryCount() {
        return logEntryCount;
    }

    public void setLogEntryCount(int logEntryCount) {
        this.logEntryCount = logEntryCount;
    }

    /**
     * Returns null for a field that was never put.
     */
    public List<String> getPossibleFilterValues(WireAuditLogField field) {
        return possibleFilterValues.get(field);
    }

    public void putPossibleFilterValues(WireAuditLogField field,
                                        List<String> allPossibleFilterValues) {
        possibleFilterValues.put(field, allPossibleFilterValues);
    }

    /**
     * Hands out the stored map itself, so changes to it show in this result.
     */
    public Map<WireAuditLogField, List<String>> getPossibleFilterValues() {
        return possibleFilterValues;
    }

    public void setPossibleFilterValues(
            Map<WireAuditLogField, List<String>> fieldValues) {
        this.possibleFilterValues = fieldValues;
    }

}
