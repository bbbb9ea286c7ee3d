/*
 * Returns one page of audit log entries. execute builds a query from the action, applies the
 * requested start and length, fetches the entries, and maps each one to a fixed set of audit
 * fields. The level is reduced to a small set of names and the time is formatted as text. Unlike
 * the summary handler, it returns no total count.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditLogEntryQuery;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.audit.orm.HibernateAuditEntry;
import com.zaldarex.server.container.server.dispatch.AuditLogHandlerUtils;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.shared.action.GetAuditLogAction;
import com.zaldarex.server.container.shared.action.GetAuditLogResult;
import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetAuditLogHandler extends ContainerBaseHandler<GetAuditLogAction, GetAuditLogResult> {

    private final AuditService auditService;
    /**
     * Shared by all calls; formatTimestamp is synchronized because SimpleDateFormat keeps mutable
     * state and is not thread-safe.
     */
    private final DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public GetAuditLogHandler(AuditService auditService) {
        this.auditService = auditService;
    }

    @Override
    public GetAuditLogResult execute(GetAuditLogAction action, ExecutionContext context) throws DispatchException {
        int start = action.getStart();
        int length = action.getLength();

        AuditLogEntryQuery query = AuditLogHandlerUtils.createQueryFromAction(action);
        // Paging is set on the query before the service call, so only the requested slice is
        // fetched.
        query.setStartIndex(start);
        query.setLength(length);
        List<HibernateAuditEntry> entries = auditService.getAuditLogEntries(query);
        List<Map<WireAuditLogField, String>> log = new ArrayList<Map<WireAuditLogField, String>>();
        for (HibernateAuditEntry entry : entries) {
            HashMap<WireAuditLogField, String> entryMap = new HashMap<WireAuditLogField, String>();
            entryMap.put(WireAuditLogField.LEVEL, levelName(entry.getLevel()));
            entryMap.put(WireAuditLogField.ACTION, entry.getAction());
            entryMap.put(WireAuditLogField.DATETIME, formatTimestamp(entry.getMillis()));
            entryMap.put(WireAuditLogField.SOURCE, entry.getLoggerName());
            entryMap.put(WireAuditLogField.DESCRIPTION, entry.getMessage());
            entryMap.put(WireAuditLogField.USER, entry.getUser());
            entryMap.put(WireAuditLogField.DOMAIN, entry.getDomain());
            entryMap.put(WireAuditLogField.ENVIRONMENT, entry.getEnvironment());
            log.add(entryMap);
        }
        GetAuditLogResult result = new GetAuditLogResult(log);
        return result;
    }

    /**
     * Locks the handler instance, so concurrent requests format one timestamp at a time; output
     * uses the JVM default time zone.
     */
    private synchronized String formatTimestamp(long millis) {
        return dateFormatter.format(new Date(millis));
    }

    /**
     * Maps a stored level to its display name: null gives an empty string, SEVERE and WARNING pass
     * through unchanged, and anything else, such as INFO or FINE, becomes INFORMATION.
     */
    private String levelName(String level) {
        if (level == null) {
            return "";
        }
        if ("SEVERE".equals(level) || "WARNING".equals(level)) {
            return level;
        }
        return "INFORMATION";
    }

}
