/*
 * Turns a stored audit action string into display text in the user's language for the client.
 * apply first tries to resolve the string as a database value, then as a constant name through
 * AuditAction, and only then picks a message by switching on the resolved constant. The renderer
 * keeps no per-call state beyond the injected message bundle, so one instance can render any
 * number of values. Strings that resolve to no constant, or to a constant the switch does not
 * list, come back unchanged.
 */
package com.zaldarex.server.container.client.presenter;

import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.utils.Function;

/**
 * Shows an audited action, stored by its database value or constant name, in the user's language.
 * Actions without a message are shown as stored.
 */
public class AuditActionRenderer implements Function<String, String> {
    /**
     * Bundle that supplies every label returned here; each listed action calls exactly one of its
     * methods.
     */
    private final GHMessages messages;

    /**
     * The bundle is stored without a null check, so a null bundle would fail only when an input
     * resolves to a listed action.
     */
    public AuditActionRenderer(final GHMessages messages) {
        this.messages = messages;
    }

    @Override
    public String apply(final String input) {
        // The database-value lookup runs first, so an input that is both a database value and
        // another constant's name resolves by its database value.
        AuditAction action = AuditAction.getFromDatabaseValue(input);
        if (action == null) {
            // The constant-name lookup is tried only when the database-value lookup yields null.
            action = AuditAction.from(input);
        }
        // Returning the input itself, rather than null or an empty string, keeps unrecognised
        // entries readable instead of blank.
        if (action == null) {
            return input;
        }
        // Adding a constant to AuditAction needs a case here and a matching message method, or
        // that action falls through to the default branch.
        switch (action) {
            case CLEAR_AUDIT_LOG:
                return messages.audit_action_clear_audit_log();
            case SECURITY_OFF:
                return messages.audit_action_security_off();
            case SECURITY_ON:
                return messages.audit_action_security_on();
            case DOMAIN_SECURITY_OFF:
                return messages.audit_action_domain_security_off();
            case DOMAIN_SECURITY_ON:
                return messages.audit_action_domain_security_on();
            case UNAUTHORISED_ACTION:
                return messages.audit_action_unauthorised_action();
            case AUTHENTICATE:
                return messages.audit_action_authenticate();
            case CREATE_USER:
                return messages.audit_action_create_user();
            case MODIFY_USER:
                return messages.audit_action_modify_user();
            case DELETE_USERS:
                return messages.audit_action_delete_users();
            case CHANGE_PASSWORD:
                return messages.audit_action_change_password();
            case CHANGE_PASSWORDS:
                return messages.audit_action_change_passwords();
            case DELETE_USER:
                return messages.audit_action_delete_user();
            case ADD_ROLE:
                return messages.audit_action_add_role();
            case REMOVE_ROLE:
                return messages.audit_action_remove_role();
            case ALTER_ROLES:
                return messages.audit_action_alter_roles();
            case ALTER_DATABASE_DESCRIPTOR:
                return messages.audit_action_alter_database_descriptor();
            case DELETE_DATABASE_DESCRIPTOR:
                return messages.audit_action_delete_database_descriptor();
            case CREATE_DOMAIN:
                return messages.audit_action_create_domain();
            case ALTER_DOMAIN:
                return messages.audit_action_alter_domain();
            case DELETE_DOMAIN:
                return messages.audit_action_delete_domain();
            case RENAME_DOMAIN:
                return messages.audit_action_rename_domain();
            case LOCK:
                return messages.audit_action_lock();
            case UNLOCK:
                return messages.audit_action_unlock();
            case REQUEST_UNLOCK:
                return messages.audit_action_request_unlock();
            case LICENSE:
                return messages.audit_action_license();
            case REGISTER_PROXY:
                return messages.audit_action_register_proxy();
            case SCHEDULE:
                return messages.audit_action_schedule();
            case CLEAR:
                return messages.audit_action_clear();
            case DEPLOY:
                return messages.audit_action_deploy();
            case RESET:
                return messages.audit_action_reset();
            case START:
                return messages.audit_action_start();
            case STOP:
                return messages.audit_action_stop();
            case CLOSE:
                return messages.audit_action_close();
            case PUBLISH_PROJECT:
                return messages.audit_action_publish_project();
            case DELETE_DOMAIN_PROJECTS:
                return messages.audit_action_delete_domain_projects();
            // An unlisted constant shows the raw input, which is its database value or its
            // constant name depending on which lookup matched.
            default:
                return input;
        }
    }
}
