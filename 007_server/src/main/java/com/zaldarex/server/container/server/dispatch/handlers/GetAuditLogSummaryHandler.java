/*
 * Supplies the header data for the audit log view: the number of entries that match the action's
 * filters, plus sorted lists of the actions and users the client can filter by. No entries are
 * fetched here.
 */
package com.zaldarex.server.container.server.dispatch.handlers;

import com.zaldarex.server.container.server.audit.AuditLogEntryQuery;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.dispatch.AuditLogHandlerUtils;
import com.zaldarex.server.container.server.dispatch.ContainerBaseHandler;
import com.zaldarex.server.container.shared.action.GetAuditLogSummaryAction;
import com.zaldarex.server.container.shared.action.GetAuditLogSummaryResult;
import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetAuditLogSummaryHandler extends ContainerBaseHandler<GetAuditLogSummaryAction, GetAuditLogSummaryResult> {

    /**
     * Placeholder user value that sortUsers keeps at the top of the user filter list.
     */
    private static final String NO_USER_USERNAME = "no user";
    private final AuditService auditService;

    public GetAuditLogSummaryHandler(AuditService auditService) {
        this.auditService = auditService;
    }

    @Override
    public GetAuditLogSummaryResult execute(GetAuditLogSummaryAction action, ExecutionContext context) throws DispatchException {
        AuditLogEntryQuery query = AuditLogHandlerUtils.createQueryFromAction(action);
        int entryCount = auditService.getAuditLogEntryCount(query);
        GetAuditLogSummaryResult result = new GetAuditLogSummaryResult(entryCount);
        List<String> allActions = new ArrayList<String>(auditService.getActions());
        Collections.sort(allActions);
        result.putPossibleFilterValues(WireAuditLogField.ACTION, allActions);
        List<String> allUsers = new ArrayList<String>(auditService.getUsers());
        sortUsers(allUsers);
        result.putPossibleFilterValues(WireAuditLogField.USER, allUsers);
        return result;
    }

    /**
     * Sorts users case-sensitively while keeping the placeholder first. For example, [bob, no
     * user, Alice] loses the placeholder, sorts to [Alice, bob], and then becomes [no user, Alice,
     * bob]. If the placeholder is absent, the list is only sorted. The list is changed in place.
     */
    private void sortUsers(List<String> allUsers) {
        boolean emptyUserRemoved = allUsers.remove(NO_USER_USERNAME);
        Collections.sort(allUsers);
        if (emptyUserRemoved) {
            allUsers.add(0, NO_USER_USERNAME);
        }
    }

}
