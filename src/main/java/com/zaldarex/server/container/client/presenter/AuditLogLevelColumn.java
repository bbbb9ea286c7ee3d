/*
 * Shows an audit log row's severity as a small icon, with the level text as the icon's hover
 * title. getValue reduces the row's LEVEL entry to an icon and a lowercased label. The nested cell
 * then renders the icon's HTML inside a span template that carries the label as its title
 * attribute.
 */
package com.zaldarex.server.container.client.presenter;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.ImageResourceCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.widget.LogColumn;
import com.zaldarex.server.container.client.widget.RtcpColumn;
import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;
import com.zaldarex.server.container.shared.tuple.Pair;

import java.util.Map;

public class AuditLogLevelColumn extends LogColumn<WireAuditLogField, Pair<ImageResource, String>> {

    public AuditLogLevelColumn() {
        super(new AuditLogLevelCell(), RtcpColumn.ColumnWidth.ICON);
    }

    @Override
    public SafeHtml getHeader() {
        // The column is only icon-wide, so it has no header text.
        return SafeHtmlUtils.EMPTY_SAFE_HTML;
    }

    @Override
    public Pair<ImageResource, String> getValue(final Map<WireAuditLogField, String> object) {
        // The entry is null when the row has no level. Only the exact, case-sensitive strings
        // "SEVERE" and "WARNING" get their own icons; anything else, null included, falls back to
        // the information icon.
        final String value = object.get(WireAuditLogField.LEVEL);
        final ImageResource imageResource;
        if ("SEVERE".equals(value)) {
            imageResource = Client.getResources().errorSmall();
        } else if ("WARNING".equals(value)) {
            imageResource = Client.getResources().warningSmall();
        } else {
            imageResource = Client.getResources().informationSmall();
        }
        // A missing level becomes an empty title. For example, "WARNING" yields the warning icon
        // with the title "warning".
        return new Pair<>(imageResource, value == null ? "" : value.toLowerCase());
    }

    public static class AuditLogLevelCell extends AbstractCell<Pair<ImageResource, String>> {

        public AuditLogLevelCell() {
            super();
        }

        /**
         * Created once through deferred binding and shared by every cell instance, like the image
         * renderer below.
         */
        private static final AuditLogLevelColumnTemplates templates = GWT
            .create(AuditLogLevelColumnTemplates.class);

        private static final ImageResourceCell imageRenderer = new ImageResourceCell();

        @Override
        public void render(final Cell.Context context, final Pair<ImageResource, String> value, final SafeHtmlBuilder sb) {
            final SafeHtmlBuilder innerBuilder = new SafeHtmlBuilder();
            // The image is rendered into a separate builder so its HTML can be passed to the
            // template as already-safe content. The String title is escaped by the template
            // itself.
            imageRenderer.render(context, value.getFirst(), innerBuilder);
            final SafeHtml span = templates.span(value.getSecond(), innerBuilder.toSafeHtml());
            sb.append(span);
        }

        public interface AuditLogLevelColumnTemplates extends SafeHtmlTemplates {

            public static final String SPAN_PATTERN = "<span title=\"{0}\">{1}</span>";

            @Template(SPAN_PATTERN)
            SafeHtml span(String title, SafeHtml content);

        }
    }
}
