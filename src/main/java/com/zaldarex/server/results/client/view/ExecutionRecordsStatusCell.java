/*
 * Renders an execution record's status as HTML inside a GWT cell. A passed or failed status
 * becomes a localized label wrapped in its matching template. A null value, or any status without
 * a case, appends nothing and leaves the cell blank.
 */
package com.zaldarex.server.results.client.view;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.container.client.HtmlTemplates;
import com.zaldarex.server.results.client.nls.GHMessages;
import com.zaldarex.server.results.shared.datamodel.WireExecutionRecord;

public class ExecutionRecordsStatusCell extends
        AbstractCell<WireExecutionRecord.ExecutionRecordStatus>
{
    /**
     * Created once through GWT deferred binding and shared by every instance of this cell.
     */
    private static final GHMessages ghMessages = GWT.create(GHMessages.class);
    private static final HtmlTemplates htmlTemplates = GWT
            .create(HtmlTemplates.class);

    @Override
    public void render(Context context, WireExecutionRecord.ExecutionRecordStatus value,
	    SafeHtmlBuilder sb)
    {
        if (value != null)
        {
            switch (value)
            {
                case PASSED:
		{
                    // The localized label goes in as the template argument, so the wording comes
                    // from the messages and the markup from the template.
                    sb.append(htmlTemplates.passedText(ghMessages
                            .executionRecordsStatusCell_passed()));
		    break;
		}
                case FAILED:
		{
                    sb.append(htmlTemplates.failedText(ghMessages
                            .executionRecordsStatusCell_failed()));
		    break;
		}
            }
        }
    }
}
