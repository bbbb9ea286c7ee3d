/*
 * Renders one diagnostic log field as HTML from a row keyed by field names. The creation time gets
 * the received time in brackets, the logger gets a tooltip, and the message gets a level-based
 * style and an optional language tag. Trace data shows its first line as a link whose alert holds
 * the full text. Everything else becomes escaped lines.
 */
package com.zaldarex.server.container.client.presenter;

import com.google.gwt.cell.client.SafeHtmlCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.zaldarex.server.container.client.HtmlTemplates;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.widget.LogColumn;
import com.zaldarex.server.container.client.widget.RtcpColumn;
import com.zaldarex.server.container.shared.datamodel.WireDiagnosticLogField;

import java.util.Map;

public class DiagnosticLogColumn extends LogColumn<String, SafeHtml> {

    private static final HtmlTemplates HTML_TEMPLATES = GWT.create(HtmlTemplates.class);
    private static final ActivityLogTwoValueColumn.ActivityLogTwoValueColumnHtmlTemplates templates = GWT.create(ActivityLogTwoValueColumn.ActivityLogTwoValueColumnHtmlTemplates.class);
    private static final GHMessages GH_MESSAGES = GWT.create(GHMessages.class);
    private static final DiagnosticLogFieldRenderer HEADER_RENDERER = new DiagnosticLogFieldRenderer(GH_MESSAGES);

    private final WireDiagnosticLogField columnId;
    /**
     * Null unless set by the three-argument constructor; only message cells read it.
     */
    private String language;

    public DiagnosticLogColumn(final WireDiagnosticLogField columnId, final RtcpColumn.ColumnWidth width) {
        super(new SafeHtmlCell(), width);
        this.columnId = columnId;
    }

    public DiagnosticLogColumn(final WireDiagnosticLogField columnId, final RtcpColumn.ColumnWidth width, final String language) {
        this(columnId, width);
        this.language = language;
    }

    @Override
    public SafeHtml getHeader() {
        return HEADER_RENDERER.apply(columnId);
    }

    @Override
    public SafeHtml getValue(final Map<String, String> row) {
        // Rows are keyed by the enum constant's name, and a missing entry is treated as empty
        // text.
        String value = row.get(columnId.name());
        value = value == null ? "" : value;
        if (WireDiagnosticLogField.CREATED.equals(columnId)) {
            // The received entry is passed straight into the message, and it is null when absent.
            final String bracketedValue = GH_MESSAGES.activityLogTwoValueColumn_receivedTimestampBrackets(row.get(WireDiagnosticLogField.RECEIVED.name()));
            return templates.format(value, bracketedValue);
        }
        if (WireDiagnosticLogField.LOGGER.equals(columnId)) {
            return HTML_TEMPLATES.textWithTooltip(value);
        }
        if (WireDiagnosticLogField.MESSAGE.equals(columnId)) {
            // Levels match case-insensitively. An unknown or missing level falls through to trace
            // styling.
            final String level = row.get(WireDiagnosticLogField.LEVEL.name());
            SafeHtml html;
            if ("ACTIVITY".equalsIgnoreCase(level))
                html = HTML_TEMPLATES.activityText(value);
            else if ("ERROR".equalsIgnoreCase(level))
                html = HTML_TEMPLATES.errorText(value);
            else if ("WARNING".equalsIgnoreCase(level))
                html = HTML_TEMPLATES.warningText(value);
            else if ("INFO".equalsIgnoreCase(level))
                html = HTML_TEMPLATES.infoText(value);
            else if ("DEBUG".equalsIgnoreCase(level))
                html = HTML_TEMPLATES.debugText(value);
            else
                html = HTML_TEMPLATES.traceText(value);
            if (language != null) {
                html = HTML_TEMPLATES.lang(language, html);
            }
            return html;
        }
        if (WireDiagnosticLogField.TRACEDATA.equals(columnId)) {
            // Finds the first line break of either kind. indexOf gives -1 when a character is
            // absent, so the minimum counts only when both occur. For "abc\r\ndef" the indices are
            // 4 and 3, giving 3 and link text "abc". For "abc\ndef" they are 3 and -1, so the
            // maximum gives 3. A break at position 0 is never chosen.
            int firstBreak = -1;
            final int indexN = value.indexOf('\n');
            final int indexR = value.indexOf('\r');
            final int min = Math.min(indexN, indexR);
            if (min > 0)
                firstBreak = min;
            else {
                final int max = Math.max(indexN, indexR);
                if (max > 0)
                    firstBreak = max;
            }
            if (firstBreak > 0) {
                // escape for the JavaScript string literal first, then for the HTML attribute
                final String alertText = value.replace("\\", "\\\\").replace("\"", "\\\"")
                        .replaceAll("\r\n", "\n").replaceAll("\r", "\n").replaceAll("\n", "\\\\n");
                // Escaping the whole alert text lets quotes survive inside the single-quoted
                // attribute. The browser decodes these entities before it runs the handler.
                final String html = "<a onclick='alert(\"" + SafeHtmlUtils.htmlEscape(alertText) + "\"); return false'>"
                        + SafeHtmlUtils.htmlEscape(value.substring(0, firstBreak)) + "</a>";
                return new SafeHtmlBuilder().appendHtmlConstant(html).toSafeHtml();
            }
        }
        // Escapes the text and turns each line break into a break element.
        return new SafeHtmlBuilder().appendEscapedLines(value).toSafeHtml(); //NON-NLS
    }

}
