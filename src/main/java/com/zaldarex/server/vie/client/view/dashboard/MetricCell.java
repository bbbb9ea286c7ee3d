package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.vie.shared.datamodel.WireMetricValue;

/**
 * Generic Cell for rendering metric information in a column.
 */
public class MetricCell extends AbstractCell<WireMetricValue>
{

    public MetricCell()
    {
        super();
    }

    /**
     * String arguments to a SafeHtmlTemplates method are escaped by GWT, so the tooltip is escaped
     * inside the attribute.
     */
    public interface MetricCellTemplates extends SafeHtmlTemplates
    {
        /**
         * Only used when the tooltip is non-null.
         * @param tooltip A non-null tooltip.
         * @param metricValue the textual representation of the value.
         * @return the value with a tooltip.
         */
        @Template("<span title=\"{0}\">{1}</span>")
        SafeHtml decorator(String tooltip, SafeHtml metricValue);
    }

    private static final MetricCellTemplates templates = GWT
            .create(MetricCellTemplates.class);

    /**
     * A null value appends nothing, which leaves the cell empty.
     */
    @Override
    public void render(final Context context, final WireMetricValue metricValue,
            final SafeHtmlBuilder builder)
    {
        if(metricValue != null)
        {
            // A null tooltip means the cell can be rendered as plain text.
            final String tooltip = metricValue.getTooltip();
            if(tooltip == null)
            {
                builder.appendEscaped(metricValue.toString());
            }
            else
            {
                // The text is escaped into its own SafeHtml first. The template inserts SafeHtml
                // arguments without escaping them again.
                SafeHtmlBuilder subBuilder = new SafeHtmlBuilder();
                subBuilder.appendEscaped(metricValue.toString());
                builder.append(templates.decorator(tooltip,subBuilder.toSafeHtml()));
            }
        }
    }
}
