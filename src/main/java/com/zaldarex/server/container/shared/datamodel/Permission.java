/*
 * Defines a permission as a value wrapping an id string, with shared constants for the permissions
 * the code names. Equality and hashing use only the id, so a Permission built at runtime from a
 * string equals the constant with the same id and can stand in for it as a set or map key. It uses
 * Java serialisation rather than the marker interface the other data-model classes implement, with
 * a fixed serialVersionUID.
 */
package com.zaldarex.server.container.shared.datamodel;

import java.io.Serializable;

public class Permission implements Serializable {

    /**
     * Fixed stream version; changing it makes instances serialised under the old value fail to
     * deserialise with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each constant is a separate instance, so permissions must be compared with equals rather
     * than ==, because an instance made from the same id string is equal but not identical.
     */
    public static final Permission RTCP_VIEW = new Permission("RTCP_VIEW");

    /**
     * This group has own and others variants for edit and delete; each id here matches its
     * constant name.
     */
    public static final Permission LIBRARY_VIEW = new Permission("LIBRARY_VIEW");
    public static final Permission LIBRARY_ADMIN = new Permission("LIBRARY_ADMIN");
    public static final Permission LIBRARY_ARTIFACTS_EDIT_OWN = new Permission("LIBRARY_ARTIFACTS_EDIT_OWN");
    public static final Permission LIBRARY_ARTIFACTS_EDIT_OTHERS = new Permission("LIBRARY_ARTIFACTS_EDIT_OTHERS");
    public static final Permission LIBRARY_ARTIFACTS_DELETE_OWN = new Permission("LIBRARY_ARTIFACTS_DELETE_OWN");
    public static final Permission LIBRARY_ARTIFACTS_DELETE_OTHERS = new Permission("LIBRARY_ARTIFACTS_DELETE_OTHERS");

    /**
     * The id differs from the constant name: it is "OSLC_VIEW", so a lookup by id string must use
     * that text.
     */
    public static final Permission OSLC_MODULE_VIEW = new Permission("OSLC_VIEW");

    public static final Permission VIE_MODULE_VIEW = new Permission("VIE_MODULE_VIEW");

    public static final Permission RESULTS_MODULE_VIEW = new Permission("RESULTS_MODULE_VIEW");

    /**
     * The activity log group and the diagnostic log group each pair a view permission with a
     * separate set-expiry permission.
     */
    public static final Permission ACTIVITY_LOG_VIEW = new Permission("ACTIVITY_LOG_VIEW");
    public static final Permission ACTIVITY_LOG_SET_EXPIRY = new Permission("ACTIVITY_LOG_SET_EXPIRY");

    public static final Permission AUDIT_LOG_VIEW = new Permission("AUDIT_LOG_VIEW");
    public static final Permission AUDIT_LOG_CLEAR = new Permission("AUDIT_LOG_CLEAR");

    public static final Permission DOMAIN_VIEW = new Permission("DOMAIN_VIEW");
    public static final Permission DOMAIN_ADMIN = new Permission("DOMAIN_ADMIN");

    public static final Permission DATABASE_DESCRIPTORS_EDIT = new Permission("DATABASE_DESCRIPTORS_EDIT");
    public static final Permission DATABASE_DESCRIPTORS_TEST = new Permission("DATABASE_DESCRIPTORS_TEST");

    /**
     * Ids are compared as whole strings, so DOMAIN_EDIT and DOMAIN_EDIT_RENAME are unrelated
     * values despite the shared prefix.
     */
    public static final Permission DOMAIN_CREATE = new Permission("DOMAIN_CREATE");
    public static final Permission DOMAIN_DELETE = new Permission("DOMAIN_DELETE");
    public static final Permission DOMAIN_EDIT = new Permission("DOMAIN_EDIT");
    public static final Permission DOMAIN_EDIT_RENAME = new Permission("DOMAIN_EDIT_RENAME");
    public static final Permission DOMAIN_USER_ALTER = new Permission("DOMAIN_USER_ALTER");

    public static final Permission SECURITY_ADMIN = new Permission("SECURITY_ADMIN");
    public static final Permission SECURITY_SET_CONFIG = new Permission("SECURITY_SET_CONFIG");
    public static final Permission SECURITY_CREATE_TOKENS = new Permission("SECURITY_CREATE_TOKENS");
    public static final Permission SECURITY_DELETE_TOKENS = new Permission("SECURITY_DELETE_TOKENS");

    public static final Permission USER_CREATE = new Permission("USER_CREATE");
    public static final Permission USER_NAME_CHECK = new Permission("USER_NAME_CHECK");
    public static final Permission USER_ADMIN_ALTER = new Permission("USER_ADMIN_ALTER");
    public static final Permission USER_PROFILE_ALTER = new Permission("USER_PROFILE_ALTER");
    public static final Permission USER_PROFILE_ALTER_PASSWORD = new Permission("USER_PROFILE_ALTER_PASSWORD");
    public static final Permission USER_ADMIN_PASSWORD = new Permission("USER_ADMIN_PASSWORD");

    public static final Permission SCHEDULING_MODULE_VIEW = new Permission("SCHEDULING_MODULE_VIEW");

    public static final Permission DIAGNOSTIC_LOG_VIEW = new Permission("DIAGNOSTIC_LOG_VIEW");
    public static final Permission DIAGNOSTIC_LOG_SET_EXPIRY = new Permission("DIAGNOSTIC_LOG_SET_EXPIRY");

    public static final Permission ENVIRONMENT_UNLOCK_OTHERS = new Permission("ENVIRONMENT_UNLOCK_OTHERS");
    public static final Permission ENVIRONMENT_DELETE = new Permission("ENVIRONMENT_DELETE");

    public static final Permission LIBRARY_EXPORT = new Permission("LIBRARY_EXPORT");
    public static final Permission LIBRARY_IMPORT = new Permission("LIBRARY_IMPORT");

    /**
     * Not all of these constant names match their ids: CREATE_SCENARIO holds "SCENARIO_CREATE" and
     * MODIFY_SCENARIO holds "SCENARIO_UPDATE", while SCENARIO_DELETE matches.
     */
    public static final Permission CREATE_SCENARIO = new Permission("SCENARIO_CREATE");
    public static final Permission MODIFY_SCENARIO = new Permission("SCENARIO_UPDATE");
    public static final Permission SCENARIO_DELETE = new Permission("SCENARIO_DELETE");

    public static final Permission METRICS_MODULE_VIEW = new Permission("METRICS_MODULE_VIEW");

    /**
     * Every constant in this group has an id equal to its own name, each beginning with API_.
     */
    public static final Permission API_STUB_PUBLISH = new Permission("API_STUB_PUBLISH");
    public static final Permission API_DOMAIN_CREATE = new Permission("API_DOMAIN_CREATE");
    public static final Permission API_ENV_QUERY = new Permission("API_ENV_QUERY");
    public static final Permission API_GET_DOMAINS = new Permission("API_GET_DOMAINS");
    public static final Permission API_CREATE_DB_DESCRIPTORS = new Permission("API_CREATE_DB_DESCRIPTORS");
    public static final Permission API_QUERY_STUBS = new Permission("API_QUERY_STUBS");
    public static final Permission API_START_STUB = new Permission("API_START_STUB");
    public static final Permission API_STOP_STUB = new Permission("API_STOP_STUB");
    public static final Permission API_AGENT_REGISTER = new Permission("API_AGENT_REGISTER");
    public static final Permission API_AGENT_QUERY = new Permission("API_AGENT_QUERY");
    public static final Permission API_AGENT_COMMAND = new Permission("API_AGENT_COMMAND");
    public static final Permission API_AGENT_PROJECTS = new Permission("API_AGENT_PROJECTS");
    public static final Permission API_SCENARIOS_QUERY = new Permission("API_SCENARIOS_QUERY");
    public static final Permission API_SCENARIOS_START = new Permission("API_SCENARIOS_START");
    public static final Permission API_SCENARIOS_STOP = new Permission("API_SCENARIOS_STOP");
    public static final Permission API_PUBLISH_STUBS = new Permission("API_PUBLISH_STUBS");
    public static final Permission API_PROXY_RULE_DELETE = new Permission("API_PROXY_RULE_DELETE");
    public static final Permission API_PROXY_REGISTER = new Permission("API_PROXY_REGISTER");
    public static final Permission API_PROXY_CONFIG = new Permission("API_PROXY_CONFIG");
    public static final Permission API_PROXY_QUERY = new Permission("API_PROXY_QUERY");
    public static final Permission API_PROXY_RULE_ADD = new Permission("API_PROXY_RULE_ADD");
    public static final Permission API_PROXY_RULE_QUERY = new Permission("API_PROXY_RULE_QUERY");
    public static final Permission API_SCHEDULE_TEST = new Permission("API_SCHEDULE_TEST");
    public static final Permission API_BROKER_CONNECT = new Permission("API_BROKER_CONNECT");
    public static final Permission API_BROKER_PUBLISH = new Permission("API_BROKER_PUBLISH");
    public static final Permission API_BROKER_SUBSCRIBE = new Permission("API_BROKER_SUBSCRIBE");


    /**
     * Sole state and sole basis of equality; the no-argument constructor leaves it null.
     */
    private String permissionId;

    Permission() {
        //GWT serialisation
    }

    /**
     * Accepts any string, including null or an id that matches no constant, without checking it.
     */
    public Permission(final String permissionId) {
        this.permissionId = permissionId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Yields 31 plus the id's String hash, or 31 when the id is null.
        result = prime * result + ((permissionId == null) ? 0 : permissionId.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // Permission even when the ids match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Permission other = (Permission) obj;
        // Two permissions with null ids are equal, and a null id never equals a set one.
        if (permissionId == null) {
            if (other.permissionId != null) {
                return false;
            }
        } else if (!permissionId.equals(other.permissionId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the id in brackets, for example Permission=[AUDIT_LOG_VIEW].
        return "Permission=[" + permissionId + "]";
    }


}
