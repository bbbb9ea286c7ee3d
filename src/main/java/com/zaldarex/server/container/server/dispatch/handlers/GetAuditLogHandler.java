/*
 * Serves one page of audit log entries to the client, each flattened into a map from audit field
 * to display string. execute builds a query from the action, applies the requested start and
 * length, fetches the entries and formats each with the request locale. Entries whose logger is
 * absent or unrecognised are dropped, so a page can hold fewer rows than asked for. Source names,
 * levels and descriptions are localised through the NLS resources. The action column shows the
 * AuditAction constant name when the stored value matches one, and the stored value otherwise. No
 * total count is returned.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditLogEntryQuery;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.audit.LoggerName;
import com.zaldarex.server.container.server.audit.orm.HibernateAuditEntry;
import com.zaldarex.server.container.server.dispatch.AuditLogHandlerUtils;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.shared.action.BaseAuditLogQueryAction;
import com.zaldarex.server.container.shared.action.GetAuditLogAction;
import com.zaldarex.server.container.shared.action.GetAuditLogResult;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;
import com.zaldarex.vie.comms.i18n.LocaleThreadLocal;
import com.ibm.icu.text.DateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/** Handles {@link GetAuditLogAction}. */
public class GetAuditLogHandler extends ContainerBaseHandler<GetAuditLogAction, GetAuditLogResult> {

    private static final Logger LOG = Logger.getLogger(GetAuditLogHandler.class.getName());
    private final AuditService auditService;

    /**
     * Obtained once when the class loads and shared by all instances.
     */
    private static final NLSResources nlsResources = NLSResources.getInstance();

    public GetAuditLogHandler(final AuditService auditService) {
        this.auditService = auditService;
    }

    @Override
    public GetAuditLogResult execute(final GetAuditLogAction action, final ExecutionContext context)
        throws DispatchException {
        final int start = action.getStart();
        final int length = action.getLength();

        // The shared utility builds the filters from the action; paging bounds are then set on the
        // same query.
        final AuditLogEntryQuery query = AuditLogHandlerUtils.createQueryFromAction((BaseAuditLogQueryAction) action);
        query.setStartIndex(start);
        query.setLength(length);

        final List<HibernateAuditEntry> entries = auditService.getAuditLogEntries(query);

        // Falls back to the JVM default locale when the thread carries none; the formatter uses a
        // short date and a medium time.
        Locale locale = LocaleThreadLocal.get();
        if (locale == null) {
            locale = Locale.getDefault();
        }
        final DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT,
            DateFormat.MEDIUM, locale);

        // Keys are WireAuditLogField constants rather than strings; values are display text.
        final List<Map<WireAuditLogField, String>> log = new ArrayList<Map<WireAuditLogField, String>>();

        for (final HibernateAuditEntry entry : entries) {
            final String loggerName = loggerName(entry.getLoggerName());
            if (loggerName == null) {
                // unknown logger, skip over this row
                LOG.severe("Unable to add entry: " + entry + " because loggerName is null, skipping");
                continue;
            }
            // getFromDatabaseValue maps the stored action string to a constant; when it yields
            // null the raw stored string is shown instead.
            final AuditAction auditAction = AuditAction.getFromDatabaseValue(entry.getAction());
            String auditActionName = entry.getAction();
            if (auditAction != null) {
                auditActionName = auditAction.name();
            }
            final HashMap<WireAuditLogField, String> entryMap = new HashMap<WireAuditLogField, String>();
            entryMap.put(WireAuditLogField.LEVEL, levelName(entry.getLevel()));
            entryMap.put(WireAuditLogField.ACTION, auditActionName);
            // The entry time is held as epoch milliseconds and rendered in the request locale.
            entryMap.put(WireAuditLogField.DATETIME,
                dateFormatter.format(new Date(entry.getMillis())));
            entryMap.put(WireAuditLogField.SOURCE, loggerName);

            String translatedMessage;

            final String messageKey = entry.getMessageKey();
            // A message key is translated with the entry's inserts as format arguments; with no
            // key, or a key missing from the bundle, the stored message text is used.
            try {
                if (messageKey != null) {
                    translatedMessage = nlsResources.get(messageKey, (Object[]) entry.getInserts());
                } else {
                    translatedMessage = entry.getMessage();
                }
            } catch (final MissingResourceException e) {
                translatedMessage = entry.getMessage();
            }
            entryMap.put(WireAuditLogField.DESCRIPTION, translatedMessage);
            // User, domain and environment are copied as stored, with no localisation.
            entryMap.put(WireAuditLogField.USER, entry.getUser());
            entryMap.put(WireAuditLogField.DOMAIN, entry.getDomain());
            entryMap.put(WireAuditLogField.ENVIRONMENT, entry.getEnvironment());
            log.add(entryMap);
        }

        final GetAuditLogResult result = new GetAuditLogResult(log);

        return result;

    }

    /**
     * Returns null for a null name or one LoggerName does not recognise, which makes execute drop
     * the row. Recognised names map to localised labels, and any constant without a case keeps its
     * own enum name.
     */
    private String loggerName(final String loggerName) {
        if (loggerName == null) {
            return null;
        }
        final LoggerName name = LoggerName.fromLoggerName(loggerName);
        if (name == null) {
            return null;
        }
        String displayValue = name.name();
        switch (name) {
            case AuditLog:
                displayValue = nlsResources.get("auditLog_Source_auditLog");
                break;
            case Domains:
                displayValue = nlsResources.get("auditLog_Source_domains");
                break;
            case Licensing:
                displayValue = nlsResources.get("auditLog_Source_licensing");
                break;
            case Proxies:
                displayValue = nlsResources.get("auditLog_Source_proxies");
                break;
            case Scheduling:
                displayValue = nlsResources.get("auditLog_Source_scheduling");
                break;
            case Security:
                displayValue = nlsResources.get("auditLog_Source_security");
                break;
            case SecurityEnablement:
                displayValue = nlsResources.get("auditLog_Source_securityEnablement");
                break;
            case Server:
                displayValue = nlsResources.get("auditLog_Source_server");
                break;
            case VIE:
                displayValue = nlsResources.get("auditLog_Source_vie");
                break;
            case Migration:
                displayValue = nlsResources.get("auditLog_Source_migration");
                break;
            default:
            	break;
        }
        return displayValue;
    }

    /**
     * Null gives an empty string; SEVERE and WARNING, matched by exact level name, get their own
     * labels, and every other value, including INFO or an unknown string, is labelled as
     * information.
     */
    private String levelName(final String level) {
        if (level == null) {
            return "";
        }
        if (Level.SEVERE.getName().equals(level)) {
            return NLSResources.getInstance().get("getAuditLogHandler_severe");
        } else if (Level.WARNING.getName().equals(level)) {
            return NLSResources.getInstance().get("getAuditLogHandler_warning");
        }
        return NLSResources.getInstance().get("getAuditLogHandler_information");
    }

    @Override
    public Permission getRequiredPermission() {
        return Permission.AUDIT_LOG_VIEW;
    }



}
