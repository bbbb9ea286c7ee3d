/*
 * Gives DateBox a format that shows and parses dates using the locale's medium date-and-time
 * pattern.
 */
package com.zaldarex.server.container.client.widget.datepicker;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.datepicker.client.DateBox;

public class RtcpDateFormat extends DateBox.DefaultFormat {
    public RtcpDateFormat() {
        // The pattern includes the time, not just the date.
        super(DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_TIME_MEDIUM));
    }
}
