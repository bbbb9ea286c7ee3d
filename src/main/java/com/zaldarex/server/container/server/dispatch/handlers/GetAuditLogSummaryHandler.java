/*
 * Computes the summary that goes with an audit log query: the total number of matching entries and
 * the values the client may offer as filters for action and user. The count uses the action's
 * filters with no paging applied. Action names are the enum names of the service's actions, sorted
 * alphabetically. User names are sorted with the placeholder for entries without a user moved to
 * the front.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditLogEntryQuery;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.dispatch.AuditLogHandlerUtils;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.shared.action.BaseAuditLogQueryAction;
import com.zaldarex.server.container.shared.action.GetAuditLogSummaryAction;
import com.zaldarex.server.container.shared.action.GetAuditLogSummaryResult;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

/** Handles {@link GetAuditLogSummaryAction}. */
public class GetAuditLogSummaryHandler extends ContainerBaseHandler<GetAuditLogSummaryAction, GetAuditLogSummaryResult> {

    /**
     * Placeholder user name for entries without a user; sortUsers keeps it first rather than in
     * alphabetical position.
     */
    private static final String NO_USER_USERNAME = "no user";
    private final AuditService auditService;

    public GetAuditLogSummaryHandler(final AuditService auditService) {
        this.auditService = auditService;
    }

    @Override
    public GetAuditLogSummaryResult execute(
        final GetAuditLogSummaryAction action, final ExecutionContext context)
        throws DispatchException {
        final AuditLogEntryQuery query = AuditLogHandlerUtils.createQueryFromAction((BaseAuditLogQueryAction) action);
        final int entryCount = auditService.getAuditLogEntryCount(query);
        final GetAuditLogSummaryResult result = new GetAuditLogSummaryResult(entryCount);

        final List<AuditAction> actions = auditService.getActions();
        // Sized to the action count, since every action contributes exactly one name.
        final List<String> actionNames = new ArrayList<String>(actions.size());
        for (final AuditAction act : actions) {
            actionNames.add(act.name());
        }
        Collections.sort(actionNames);
        result.putPossibleFilterValues(WireAuditLogField.ACTION, actionNames);

        final List<String> allUsers = new ArrayList<String>(auditService.getUsers());
        sortUsers(allUsers);
        result.putPossibleFilterValues(WireAuditLogField.USER, allUsers);

        return result;

    }

    /**
     * Sorts in place; for example [bob, no user, alice] becomes [bob, alice], then [alice, bob],
     * then [no user, alice, bob]. remove drops only the first occurrence of the placeholder, and
     * when it is absent the list is only sorted.
     */
    private void sortUsers(final List<String> allUsers) {
        final boolean emptyUserRemoved = allUsers.remove(NO_USER_USERNAME);
        Collections.sort(allUsers);
        if (emptyUserRemoved) {
            allUsers.add(0, NO_USER_USERNAME);
        }
    }

    @Override
    public Permission getRequiredPermission() {
        return Permission.AUDIT_LOG_VIEW;
    }

}
