/*
 * Replaces the reserved user names found in audit log entries with localized labels and returns
 * any other name unchanged. Its string-to-string shape fits the renderer parameter of the audit
 * text column.
 */
package com.zaldarex.server.container.client.presenter;

import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.shared.datamodel.DefaultUserNames;
import com.zaldarex.server.container.shared.utils.Function;

public class AuditUserRenderer implements Function<String, String> {

    private final GHMessages messages;

    public AuditUserRenderer(final GHMessages messages) {
        this.messages = messages;
    }

    @Override
    public String apply(final String input) {
        // A null lookup result means the input is not a reserved name, so it is returned as given.
        final DefaultUserNames defaultUser = DefaultUserNames.from(input);
        if (defaultUser == null)
            return input;

        // Starts from the input, so a reserved name without a case below still shows as itself.
        String result = input;

        switch (defaultUser) {
            case DEFAULT_USER_NAME:
                result = messages.audit_log_field_entry_noUser();
                break;

            case REMOTE_PROXY_USER_NAME:
                result = messages.audit_log_field_entry_remoteProxy();
                break;

            case REMOTE_RIT_USER_NAME:
                result = messages.audit_log_field_entry_remoteRITUser();
                break;
            default:
                break;
        }

        return result;
    }

}
