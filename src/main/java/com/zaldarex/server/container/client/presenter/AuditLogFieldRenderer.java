/*
 * Maps an audit log field's constant name to its column title in the user's language. The name is
 * first turned into a WireAuditLogField constant, and each listed constant then picks its own
 * message.
 */
package com.zaldarex.server.container.client.presenter;

import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;

/**
 * Column name of an audit log field, given by its constant name, in the user's language.
 */
public class AuditLogFieldRenderer {
    private final GHMessages messages;

    public AuditLogFieldRenderer(final GHMessages messages) {
        this.messages = messages;
    }

    public String apply(final String fieldName) {
        // valueOf needs the exact constant name. An unknown or differently cased name throws
        // IllegalArgumentException, and null throws NullPointerException, so callers must pass
        // names taken from the enum.
        switch (WireAuditLogField.valueOf(fieldName)) {
            case LEVEL:
                return messages.audit_log_field_level();
            case DATETIME:
                return messages.audit_log_field_datetime();
            case SOURCE:
                return messages.audit_log_field_source();
            case ACTION:
                return messages.audit_log_field_action();
            case DESCRIPTION:
                return messages.audit_log_field_description();
            case USER:
                return messages.audit_log_field_user();
            case DOMAIN:
                return messages.audit_log_field_domain();
            case ENVIRONMENT:
                return messages.audit_log_field_environment();
            default:
                // A constant without its own message shows its raw name as the title.
                return fieldName;
        }
    }
}
