/*
 * Shows a field that packs two values in one string separated by a newline. The main value is
 * shown first, with the detail in parentheses on a smaller, right-aligned line below it.
 */
package com.zaldarex.server.container.client.presenter;

import com.google.gwt.cell.client.SafeHtmlCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.zaldarex.server.container.client.widget.LogColumn;
import com.zaldarex.server.container.shared.datamodel.WireActivityLogField;

import java.util.Map;

public class ActivityLogTwoValueColumn
        extends LogColumn<String, SafeHtml> {

    private final WireActivityLogField field;
    private final ActivityLogTwoValueColumnHtmlTemplates templates =
            GWT.create(ActivityLogTwoValueColumnHtmlTemplates.class);

    public ActivityLogTwoValueColumn(WireActivityLogField field, ColumnWidth width) {
        super(new SafeHtmlCell(), width);
        this.field = field;
    }

    @Override
    public SafeHtml getHeader() {
        // The header uses the field's toString, while the row lookup below uses its name.
        return new SafeHtmlBuilder().appendEscapedLines(field.toString())
                .toSafeHtml();
    }

    @Override
    public SafeHtml getValue(Map<String, String> object) {
        String values = object.get(field.name());
        // The split is at the last newline, so for "a\nb\nc" the main value is "a\nb" and the
        // detail is "c", shown as "(c)".
        int splitIndex = values.lastIndexOf('\n');
        if (splitIndex == -1) {
            // Without a newline the whole text is shown escaped, with no detail line.
            return SafeHtmlUtils.fromString(values);
        }
        String value1 = values.substring(0, splitIndex);
        String value2 = values.substring(splitIndex + 1);
        return templates.format(value1, value2);
    }

    public static interface ActivityLogTwoValueColumnHtmlTemplates
            extends SafeHtmlTemplates {
        @Template("{0}<br/><span style=\"font-size: smaller; float: right\">({1})</span>")
        SafeHtml format(String value, String detail);
    }

}
