/*
 * Turns an audit log query action into an AuditLogEntryQuery. Selected action names are mapped
 * through AuditAction to the values stored in the database. User filters, the start time and an
 * optional end time are passed on unchanged. As in the other log utilities, the end-timestamp
 * constructor is used only when the action has an end timestamp.
 */
package com.zaldarex.server.container.server.dispatch;

import com.zaldarex.server.container.server.audit.AuditLogEntryQuery;
import com.zaldarex.server.container.shared.action.BaseAuditLogQueryAction;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import net.customware.gwt.dispatch.shared.Result;

public class AuditLogHandlerUtils
{
    private static final Logger LOG = Logger.getLogger(AuditLogHandlerUtils.class.getName());

    public static AuditLogEntryQuery createQueryFromAction(final BaseAuditLogQueryAction<? extends Result> action)
    {
        final long fromTime = action.getStartTimestamp();
        List<String> filterActions;
        final List<String> actionFilterActions = action.getSelectedFilterValues(WireAuditLogField.ACTION);
        // A null selection becomes an empty list, while a non-null one is converted name by name
        // in its original order.
        if (actionFilterActions != null)
        {
            filterActions = new ArrayList<String>(actionFilterActions.size());
            for (final String actionName : actionFilterActions)
            {
                final AuditAction auditAction = AuditAction.from(actionName);
                if (auditAction != null)
                {
                    filterActions.add(auditAction.getDatabaseValue());
                }
                else
                {
                    // An unknown name is logged and dropped while the rest are kept, so selecting
                    // two names of which one is unknown gives a one-element list.
                    LOG.severe("Unable to convert " + actionName
                            + " into an enum value for AuditAction. Filter for this will not be applied");
                }
            }
        }
        else
        {
            filterActions = Collections.emptyList();
        }
        final List<String> filterUsers = action.getSelectedFilterValues(WireAuditLogField.USER);

        final AuditLogEntryQuery query;
        if (action.hasEndTimestamp())
        {
            final Long endTimestamp = action.getEndTimestamp();
            query = new AuditLogEntryQuery(fromTime, endTimestamp, filterActions, filterUsers);
        }
        else
        {
            query = new AuditLogEntryQuery(fromTime, filterActions, filterUsers);
        }
        return query;
    }
}
