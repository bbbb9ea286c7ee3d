/*
 * Supplies the localized header for each diagnostic log field as HTML. A switch picks the message
 * for the field, and the text is escaped into safe markup. Fields that have no message fall back
 * to their enum name.
 */
package com.zaldarex.server.container.client.presenter;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.shared.datamodel.WireDiagnosticLogField;
import com.zaldarex.server.container.shared.utils.Function;

public class DiagnosticLogFieldRenderer implements Function<WireDiagnosticLogField, SafeHtml> {
    private final GHMessages ghMessages;

    public DiagnosticLogFieldRenderer(GHMessages ghMessages) {
        this.ghMessages = ghMessages;
    }

    @Override
    public SafeHtml apply(WireDiagnosticLogField input) {
        String header = renderToString(input);
        // appendEscapedLines escapes the text and turns any line break in a message into a break
        // element, so a header can span lines.
        return new SafeHtmlBuilder().appendEscapedLines(header).toSafeHtml();
    }

    private String renderToString(WireDiagnosticLogField input) {
        switch (input) {
            case CREATED:
                // The creation column also shows the received time, so its header uses the
                // combined created/received message.
                return ghMessages.wireActivityLogField_createdReceived();
            case LEVEL:
                return ghMessages.wireDiagnosticLogField_level();
            case TIME_OFFSET:
                return ghMessages.wireDiagnosticLogField_timeOffset();
            case LOGGER:
                return ghMessages.wireDiagnosticLogField_logger();
            case MESSAGE:
                return ghMessages.wireDiagnosticLogField_message();
            case TRACEDATA:
                return ghMessages.wireDiagnosticLogField_traceData();
            case SOURCE:
                return ghMessages.wireDiagnosticLogField_source();
            case RECEIVED:
                return ghMessages.wireDiagnosticLogField_received();
            default:
                return input.name();
        }
    }
}
