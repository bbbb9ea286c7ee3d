/*
 * Draws a metric value as a link-styled cell that opens an alert when clicked, but only for values
 * with a non-empty tooltip; other values render plainly and ignore clicks. MetricCell does the
 * drawing, CssDecoratorCell adds the blue underline, and ClickableCell routes clicks to the
 * listener below.
 */
package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;
import com.zaldarex.server.container.client.view.dialog.AlertDialog;
import com.zaldarex.server.container.client.widget.celltable.ClickableCell;
import com.zaldarex.server.container.client.widget.celltable.ClickableCellListener;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.shared.datamodel.WireMetricValue;

public class ClickableMetricCell extends ClickableCell<WireMetricValue> {

    private static final SafeStyles STYLE = SafeStylesUtils.fromTrustedString("color: blue; text-decoration: underline;");
    /**
     * Uses the same non-null, non-empty tooltip test as isClickable, so a value looks like a link
     * exactly when clicking it does something.
     */
    private static final Function<WireMetricValue, SafeStyles> STYLE_FUNCTION = new Function<WireMetricValue, SafeStyles>() {
        @Override
        public SafeStyles apply(WireMetricValue input) {
            if (input != null && input.getTooltip() != null && !"".equals(input.getTooltip())) {
                return STYLE;
            } else {
                return null;
            }
        }
    };

    public ClickableMetricCell() {
        super(new CssDecoratorCell<WireMetricValue>(new MetricCell(), STYLE_FUNCTION), new ClickableCellListener<WireMetricValue>() {
            @Override
            public void onClick(WireMetricValue metricValue, NativeEvent event) {
                // Checked again here, so a null value or empty tooltip never reaches the alert.
                // The alert's title is the value's text and its body is the tooltip.
                if (isClickable(metricValue)) {
                    new AlertDialog("Stub status: " + metricValue.toString(), metricValue.getTooltip()).show();
                }
            }

            @Override
            public boolean isClickable(WireMetricValue metricValue) {
                return metricValue != null && metricValue.getTooltip() != null && !"".equals(metricValue.getTooltip());
            }
        });
    }
}
