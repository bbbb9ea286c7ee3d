/*
 * Enumerates the audited operations and pairs each with the text stored for it, so code can map
 * between a constant, its stored text and its constant name. Both lookups scan the constants in
 * declaration order and return null when nothing matches, null input included.
 */
package com.zaldarex.server.container.shared.audit;

public enum AuditAction {
    CLEAR_AUDIT_LOG("audit_log_clear"),
    SECURITY_OFF("security_off"),
    SECURITY_ON("security_on"),
    AUTHENTICATE("authenticate"),
    CREATE_USER("create_user"),
    MODIFY_USER("modify_user"),
    DELETE_USERS("delete_users"),
    CHANGE_PASSWORD(
            "change_password"),
    CHANGE_PASSWORDS("change_passwords"),
    DELETE_USER("delete_user"),
    ADD_ROLE("add_role"),
    REMOVE_ROLE("remove_role"),
    ALTER_ROLES("alter_roles"),
    ALTER_DATABASE_DESCRIPTOR(
            "alter_database_descriptor"),
    DELETE_DATABASE_DESCRIPTOR(
            "delete_database_descriptor"),
    CREATE_DOMAIN("create_domain"),
    ALTER_DOMAIN("alter_domain"),
    DELETE_DOMAIN("delete_domain"),
    RENAME_DOMAIN("rename_domain"),
    DELETE_ENVIRONMENT("delete_environment"),
    LOCK("lock"),
    UNLOCK("unlock"),
    REQUEST_UNLOCK(
            "requestUnlock"),
    LICENSE("license"),
    REGISTER_PROXY(
            "register_proxy"),
    SCHEDULE("schedule"),
    CLEAR("clear"),
    DEPLOY("deploy"),
    RESET("reset"),
    START("start"),
    STOP("stop"),
    CLOSE("close"),
    PUBLISH_PROJECT(
            "publish_project"),
    DELETE_PROJECT("delete_project"),
    DELETE_DOMAIN_PROJECTS(
            "delete_domain_projects"),
    DOMAIN_SECURITY_ON("domain_security_on"),
    DOMAIN_SECURITY_OFF(
            "domain_security_off"),
    UNAUTHORISED_ACTION("unauthorised_action");

    /**
     * Text kept in storage for this action; lookups by it depend on each value being distinct,
     * since the first match in declaration order wins.
     */
    private String databaseValue;

    AuditAction(final String databaseValue) {
        this.databaseValue = databaseValue;
    }

    public String getDatabaseValue() {
        return databaseValue;
    }

    /**
     * Matches the stored text case-sensitively; for example "requestUnlock" gives REQUEST_UNLOCK,
     * but "request_unlock" gives null.
     */
    public static AuditAction getFromDatabaseValue(
            final String databaseValue) {
        for (final AuditAction action : values()) {
            if (action.getDatabaseValue().equals(databaseValue)) {
                return action;
            }
        }
        return null;
    }

    /**
     * Matches the Java constant name rather than the stored text, so "LOCK" gives LOCK while
     * "lock" gives null.
     */
    public static AuditAction from(final String value) {
        for (final AuditAction action : values()) {
            if (action.name().equals(value)) {
                return action;
            }
        }
        return null;
    }
}
