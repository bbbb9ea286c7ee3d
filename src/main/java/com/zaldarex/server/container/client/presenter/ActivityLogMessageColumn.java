/*
 * Shows an activity-log row's message text, choosing the styled template from the row's LEVEL
 * field. The header label comes from the localized ActivityLogMessages bundle.
 */
package com.zaldarex.server.container.client.presenter;

import com.google.gwt.cell.client.SafeHtmlCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.zaldarex.server.container.client.HtmlTemplates;
import com.zaldarex.server.container.client.widget.LogColumn;
import com.zaldarex.server.container.shared.datamodel.WireActivityLogField;

import java.util.Map;

public class ActivityLogMessageColumn extends LogColumn<String, SafeHtml> {

    private static final HtmlTemplates HTML_TEMPLATES = GWT.create(HtmlTemplates.class);

    private final WireActivityLogField columnId;
    private final ActivityLogMessages activityLogMessages = GWT.create(ActivityLogMessages.class); 
    
    public ActivityLogMessageColumn(WireActivityLogField columnId, ColumnWidth width) {
        super(new SafeHtmlCell(), width);
        this.columnId = columnId;
    }

    @Override
    public SafeHtml getHeader() {
        // The localized label is used as HTML directly, without escaping.
        return SafeHtmlUtils.fromSafeConstant(activityLogMessages.message());
    }

    @Override
    public SafeHtml getValue(Map<String, String> row) {
        String message = row.get(columnId.name());
        String level = row.get(WireActivityLogField.LEVEL.name());
        
        // Comparison ignores case, so "warn" and "WARN" both use the warning style; a missing or
        // unknown level, INFO included, gets the info style.
        if ("DEBUG".equalsIgnoreCase(level)) {
            return HTML_TEMPLATES.debugText(message);
        } else if ("WARN".equalsIgnoreCase(level)) {
            return HTML_TEMPLATES.warningText(message);
        } else if ("ERROR".equalsIgnoreCase(level)) {
            return HTML_TEMPLATES.errorText(message);
        } else {
            return HTML_TEMPLATES.infoText(message);
        }
    }
}
