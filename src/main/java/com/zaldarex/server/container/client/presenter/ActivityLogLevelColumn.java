/*
 * Renders an activity-log row's level as a small icon. getValue reads the LEVEL field and pairs
 * the matching image with the raw level text. The nested cell then draws that image inside a span
 * whose tooltip is the level text. The header is left empty because the column only holds an icon.
 */
package com.zaldarex.server.container.client.presenter;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.ImageResourceCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.widget.LogColumn;
import com.zaldarex.server.container.shared.datamodel.WireActivityLogField;
import com.zaldarex.server.container.shared.tuple.Pair;

import java.util.Map;

public class ActivityLogLevelColumn extends LogColumn<String, Pair<ImageResource, String>> {

    public ActivityLogLevelColumn() {
        super(new ActivityLogLevelCell(), ColumnWidth.ICON);
    }

    @Override
    public SafeHtml getHeader() {
        return SafeHtmlUtils.EMPTY_SAFE_HTML;
    }

    @Override
    public Pair<ImageResource, String> getValue(Map<String, String> object) {
        String value = object.get(WireActivityLogField.LEVEL.name());
        ImageResource imageResource;
        // Matching is case-sensitive, so any text other than exactly ERROR, WARN or INFO,
        // including a missing level, falls through to the debug icon.
        if ("ERROR".equals(value)) {
            imageResource = Client.getResources().errorSmall();
        } else if ("WARN".equals(value)) {
            imageResource = Client.getResources().warningSmall();
        } else if ("INFO".equals(value)) {
            imageResource = Client.getResources().informationSmall();
        } else {
            imageResource = Client.getResources().debugSmall();
        }
        // The raw text is kept alongside the icon so the cell can show it as a tooltip.
        return new Pair<ImageResource, String>(imageResource, value);
    }

    public static class ActivityLogLevelCell extends
                                AbstractCell<Pair<ImageResource, String>> {

        public ActivityLogLevelCell() {
            // An empty event list means the cell reacts to no browser events and only renders.
            super(new String[] {});
        }

        private static final ActivityLogLevelColumnTemplates templates = GWT
                .create(ActivityLogLevelColumnTemplates.class);
        private static final ImageResourceCell imageRenderer = new ImageResourceCell();

        public interface ActivityLogLevelColumnTemplates extends
                                                         SafeHtmlTemplates {

            /**
             * The br and non-breaking space add a blank second line beneath the icon.
             */
            @Template("<span title=\"{0}\">{1}<br>&nbsp;</span>")
            SafeHtml span(String title, SafeHtml content);
        }

        @Override
        public void render(Context context, Pair<ImageResource, String> value,
                SafeHtmlBuilder sb) {
            // The image is rendered into its own builder first so that its HTML can be passed to
            // the template as already-safe content.
            SafeHtmlBuilder innerBuilder = new SafeHtmlBuilder();
            imageRenderer.render(context, value.getFirst(), innerBuilder);
            SafeHtml span = templates.span(value.getSecond(),
                    innerBuilder.toSafeHtml());
            sb.append(span);
        }
    }
}
