/*
 * Carries audit log entries back to the client as a dispatch result, each entry being a map from
 * wire audit field to that field's text value.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;

import java.util.List;
import java.util.Map;

import net.customware.gwt.dispatch.shared.Result;

public class GetAuditLogResult implements Result {

    private List<Map<WireAuditLogField, String>> log;

    /**
     * Package-private no-argument form for serialization; it leaves the log null until setLog is
     * called.
     */
    @SuppressWarnings("unused")
    GetAuditLogResult() {
    }

    public GetAuditLogResult(List<Map<WireAuditLogField, String>> log) {
        this.log = log;
    }

    public List<Map<WireAuditLogField, String>> getLog() {
        return log;
    }

    public void setLog(List<Map<WireAuditLogField, String>> log) {
        this.log = log;
    }

}
