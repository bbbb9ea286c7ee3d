/*
 * Shows one audit log field as plain text in a column. The column's field picks both the localized
 * header and the map entry read from each row. An optional string function can rewrite that entry
 * before it is shown; without one, the raw entry is displayed.
 */
package com.zaldarex.server.container.client.presenter;

import com.google.gwt.cell.client.TextCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.widget.LogColumn;
import com.zaldarex.server.container.client.widget.RtcpColumn;
import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;
import com.zaldarex.server.container.shared.utils.Function;

import java.util.Map;

public class AuditLogTextColumn extends LogColumn<WireAuditLogField, String> {

    private static final GHMessages ghMessages = GWT.create(GHMessages.class);
    private final WireAuditLogField columnId;
    /**
     * Null when built through the shorter constructors, in which case values are shown unchanged.
     */
    private final Function<String, String> renderer;

    public AuditLogTextColumn(final WireAuditLogField columnId) {
        // Defaults to narrow width and no renderer.
        this(columnId, RtcpColumn.ColumnWidth.NARROW);
    }

    public AuditLogTextColumn(final WireAuditLogField columnId, final RtcpColumn.ColumnWidth width) {
        this(columnId, width, null);
    }

    public AuditLogTextColumn(final WireAuditLogField columnId, final RtcpColumn.ColumnWidth width, final Function<String, String> renderer) {
        // TextCell escapes the returned string, so values appear as text rather than markup.
        super(new TextCell(), width);
        this.columnId = columnId;
        this.renderer = renderer;
    }

    @Override
    public SafeHtml getHeader() {
        // The localized name is escaped before it is used as header HTML.
        return SafeHtmlUtils.fromString(getHeaderi18N());
    }

    public String getHeaderi18N() {
        // Fields not handled by the switch below keep this fallback name.
        String columnName = "unknown";
        switch (columnId) {
            case ACTION:
                columnName = ghMessages.wireAuditLogField_action();
                break;
            case DATETIME:
                columnName = ghMessages.wireAuditLogField_dateAndTime();
                break;
            case DESCRIPTION:
                columnName = ghMessages.wireAuditLogField_description();
                break;
            case DOMAIN:
                columnName = ghMessages.wireAuditLogField_domain();
                break;
            case ENVIRONMENT:
                columnName = ghMessages.wireAuditLogField_environment();
                break;
            case LEVEL:
                columnName = ghMessages.wireAuditLogField_level();
                break;
            case SOURCE:
                columnName = ghMessages.wireAuditLogField_source();
                break;
            case USER:
                columnName = ghMessages.wireAuditLogField_user();
                break;
            default:
                break;
        }
        return columnName;
    }

    @Override
    public String getValue(final Map<WireAuditLogField, String> object) {
        // The entry is null when the row lacks this field, and a renderer then receives that null
        // as is.
        final String value = object.get(columnId);
        if (renderer == null)
            return value;
        return renderer.apply(value);
    }

}
