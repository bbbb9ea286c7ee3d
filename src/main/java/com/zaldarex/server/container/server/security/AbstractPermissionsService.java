/*
 * Builds the set of permissions a user holds from their roles. getPermissions starts from a base
 * set that every caller gets, then adds one fixed set per recognised role, and the set union
 * removes duplicates. Two subclass hooks shape the sets. canAlterUsers adds the password and
 * user-management permissions. isDomainSecurityEnabled moves three delete/unlock permissions
 * between domain admins and server admins, and widens what plain users get when it is off. Each
 * helper builds a fresh HashSet per call, so callers may modify the result.
 */
package com.zaldarex.server.container.server.security;

import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.Role;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractPermissionsService implements PermissionsService {

    /**
     * When true, domain admins gain the environment and scenario delete/unlock permissions, and
     * plain users lose edit/delete of others' artifacts and metrics view. When false, server
     * admins get the former and users get the latter.
     */
    protected abstract boolean isDomainSecurityEnabled();

    /**
     * Gates USER_PROFILE_ALTER_PASSWORD for every user and the user creation and alteration
     * permissions for server admins.
     */
    protected abstract boolean canAlterUsers();

    /**
     * Roles other than the four checked add nothing, and an empty role set yields just the base
     * permissions. Example: {USER, API_USER} gives base plus user plus API user permissions, and
     * the API set added twice collapses to one copy.
     */
    protected Set<Permission> getPermissions(final Set<Role> roles) {
        Set<Permission> permissions = new HashSet<Permission>();
        permissions.addAll(getAllUserAllDomainPermissions());
        for (Role role : roles) {
            if (role.equals(Role.DOMAIN_ADMIN)) {
                permissions.addAll(getDomainAdminPermissions());
            } else if (role.equals(Role.SERVER_ADMIN)) {
                permissions.addAll(getServerAdminPermissions());
            } else if (role.equals(Role.USER)) {
                // The USER role implies every API user permission as well.
                permissions.addAll(getUserPermissions());
                permissions.addAll(getAPIUserPermissions());
            } else if (role.equals(Role.API_USER)) {
                permissions.addAll(getAPIUserPermissions());
            }
        }
        return permissions;
    }

    /**
     * Granted whatever the roles, since getPermissions adds it before looking at any role.
     */
    protected Set<Permission> getAllUserAllDomainPermissions() {
        HashSet<Permission> permissions = new HashSet<Permission>();
        permissions.add(Permission.RTCP_VIEW);
        permissions.add(Permission.USER_PROFILE_ALTER);
        if (canAlterUsers()) {
            permissions.add(Permission.USER_PROFILE_ALTER_PASSWORD);
        }
        return permissions;
    }

    protected Set<Permission> getUserPermissions() {
        Set<Permission> permissions = new HashSet<Permission>();
        permissions.add(Permission.DOMAIN_VIEW);
        permissions.add(Permission.LIBRARY_VIEW);
        permissions.add(Permission.LIBRARY_ARTIFACTS_EDIT_OWN);
        permissions.add(Permission.LIBRARY_ARTIFACTS_DELETE_OWN);
        permissions.add(Permission.OSLC_MODULE_VIEW);
        permissions.add(Permission.RESULTS_MODULE_VIEW);
        permissions.add(Permission.SCHEDULING_MODULE_VIEW);
        permissions.add(Permission.VIE_MODULE_VIEW);
        permissions.add(Permission.CREATE_SCENARIO);
        permissions.add(Permission.MODIFY_SCENARIO);
        permissions.add(Permission.LIBRARY_EXPORT);
        permissions.add(Permission.LIBRARY_IMPORT);       
        if(!isDomainSecurityEnabled()) {
            permissions.add(Permission.LIBRARY_ARTIFACTS_EDIT_OTHERS);
            permissions.add(Permission.LIBRARY_ARTIFACTS_DELETE_OTHERS);
            permissions.add(Permission.METRICS_MODULE_VIEW);
        }
        return permissions;
    }

    protected Set<Permission> getDomainAdminPermissions() {
        Set<Permission> permissions = new HashSet<Permission>();
        permissions.add(Permission.DOMAIN_ADMIN);
        permissions.add(Permission.DOMAIN_EDIT);
        permissions.add(Permission.DOMAIN_USER_ALTER);
        permissions.add(Permission.LIBRARY_ADMIN);
        // Only with domain security on do domain admins get the three extra permissions; with it
        // off, the server admin branch grants them instead.
        if (isDomainSecurityEnabled()) {
            revertDomainToServerAdminPermissions(permissions);
        }
        return permissions;
    }

    protected Set<Permission> getServerAdminPermissions() {
        Set<Permission> permissions = new HashSet<Permission>();
        // RTCP_VIEW is also in the base set; the duplicate has no effect once the sets are merged.
        permissions.add(Permission.RTCP_VIEW);
        permissions.add(Permission.ACTIVITY_LOG_SET_EXPIRY);
        permissions.add(Permission.AUDIT_LOG_CLEAR);
        permissions.add(Permission.DATABASE_DESCRIPTORS_EDIT);
        permissions.add(Permission.DATABASE_DESCRIPTORS_TEST);
        permissions.add(Permission.ACTIVITY_LOG_VIEW);
        permissions.add(Permission.AUDIT_LOG_VIEW);
        permissions.add(Permission.DOMAIN_CREATE);
        permissions.add(Permission.DOMAIN_DELETE);
        permissions.add(Permission.DOMAIN_EDIT_RENAME);
        permissions.add(Permission.SECURITY_ADMIN);
        permissions.add(Permission.SECURITY_SET_CONFIG);
        permissions.add(Permission.SECURITY_CREATE_TOKENS);
        permissions.add(Permission.SECURITY_DELETE_TOKENS);
        permissions.add(Permission.DIAGNOSTIC_LOG_VIEW);
        permissions.add(Permission.DIAGNOSTIC_LOG_SET_EXPIRY);
        permissions.add(Permission.METRICS_MODULE_VIEW);
        if (canAlterUsers()) {
            permissions.add(Permission.USER_ADMIN_ALTER);
            permissions.add(Permission.USER_ADMIN_PASSWORD);
            permissions.add(Permission.USER_CREATE);
            permissions.add(Permission.USER_NAME_CHECK);
        }
        // Server admins also receive the domain admin permissions except LIBRARY_ADMIN, so they
        // can administer domains without holding the DOMAIN_ADMIN role.
        permissions.add(Permission.DOMAIN_VIEW);
        permissions.add(Permission.DOMAIN_ADMIN);
        permissions.add(Permission.DOMAIN_EDIT);
        permissions.add(Permission.DOMAIN_USER_ALTER);
        permissions.add(Permission.API_DOMAIN_CREATE);
        if (!isDomainSecurityEnabled()) {
            revertDomainToServerAdminPermissions(permissions);
        }
        return permissions;
    }

    /**
     * Adds to the given set in place and returns that same set, which is why both callers can
     * ignore the return value.
     */
    protected Set<Permission> revertDomainToServerAdminPermissions(Set<Permission> permissions) {
        permissions.add(Permission.ENVIRONMENT_DELETE);
        permissions.add(Permission.ENVIRONMENT_UNLOCK_OTHERS);
        permissions.add(Permission.SCENARIO_DELETE);
        return permissions;
    }
    
    protected Set<Permission> getAPIUserPermissions() {
        Set<Permission> permissions = new HashSet<Permission>();
        permissions.add(Permission.API_ENV_QUERY);
        permissions.add(Permission.API_GET_DOMAINS);
        permissions.add(Permission.API_CREATE_DB_DESCRIPTORS);
        permissions.add(Permission.API_QUERY_STUBS);
        permissions.add(Permission.API_START_STUB);
        permissions.add(Permission.API_STOP_STUB);
        permissions.add(Permission.API_AGENT_REGISTER);
        permissions.add(Permission.API_AGENT_QUERY);
        permissions.add(Permission.API_AGENT_COMMAND);
        permissions.add(Permission.API_AGENT_PROJECTS);
        permissions.add(Permission.API_PUBLISH_STUBS);
        permissions.add(Permission.API_SCENARIOS_QUERY);
        permissions.add(Permission.API_SCENARIOS_START);
        permissions.add(Permission.API_SCENARIOS_STOP);
        permissions.add(Permission.API_PROXY_RULE_DELETE);
        permissions.add(Permission.API_PROXY_REGISTER);
        permissions.add(Permission.API_PROXY_CONFIG);
        permissions.add(Permission.API_PROXY_QUERY);
        permissions.add(Permission.API_PROXY_RULE_ADD);
        permissions.add(Permission.API_PROXY_RULE_QUERY);
        permissions.add(Permission.API_SCHEDULE_TEST);
        permissions.add(Permission.API_BROKER_CONNECT);
        permissions.add(Permission.API_BROKER_PUBLISH);
        permissions.add(Permission.API_BROKER_SUBSCRIBE);
        return permissions;
    }
}
