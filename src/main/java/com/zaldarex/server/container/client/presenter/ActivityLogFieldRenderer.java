/*
 * Turns a WireActivityLogField into the label HTML for that field: renderToString picks the
 * localised text from GHMessages and apply escapes it and converts line breaks.
 * AdministrationPresenter passes these labels to the activity panel with each field's possible
 * filter values.
 */
package com.zaldarex.server.container.client.presenter;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.shared.datamodel.WireActivityLogField;
import com.zaldarex.server.container.shared.utils.Function;

/**
 * Column header of an activity log field in the user's language; line breaks become br.
 */
public class ActivityLogFieldRenderer implements Function<WireActivityLogField, SafeHtml> {
    private final GHMessages messages;

    public ActivityLogFieldRenderer(final GHMessages messages) {
        this.messages = messages;
    }

    @Override
    public SafeHtml apply(final WireActivityLogField input) {
        // appendEscapedLines escapes characters such as < and & in the translation, then joins its
        // lines with br; a label translated as two lines shows as two lines, while any markup
        // typed into the translation stays literal text.
        return new SafeHtmlBuilder().appendEscapedLines(renderToString(input)).toSafeHtml();
    }

    private String renderToString(final WireActivityLogField input) {
        // A null field throws NullPointerException at this switch.
        switch (input) {
            case LEVEL:
                return messages.wireActivityLogField_level();
            case CREATED:
                // The created column also shows the received time in brackets.
                return messages.wireActivityLogField_createdReceived();
            case RECEIVED:
                return messages.wireActivityLogField_received();
            case SOURCE:
                return messages.wireActivityLogField_source();
            case SOURCE_TYPE:
                return messages.wireActivityLogField_sourceType();
            case SOURCE_HOST:
                return messages.wireActivityLogField_sourceHost();
            case MESSAGE:
                return messages.wireActivityLogField_message();
            // A field with no case here, including any constant later added to
            // WireActivityLogField, falls back to its untranslated constant name.
            default:
                return input.name();
        }
    }
}
