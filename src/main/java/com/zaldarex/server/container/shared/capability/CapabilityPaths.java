/*
 * Path constants for capabilities, built from segments joined with the same "/" that
 * BaseCapability splits on. The top-level ADMINISTRATION is "admin", while
 * Fragments.ADMINISTRATION is the segment "administration", so the two are not interchangeable.
 * Example: ADMINISTRATION_SECURITY_ADMIN_CHANGE_PASSWORD becomes
 * "admin/security/administration/changePassword".
 */
package com.zaldarex.server.container.shared.capability;

public interface CapabilityPaths {

    String sep = "/";

    String ADMINISTRATION = "admin";
    /**
     * Inside this interface, an unqualified ADMINISTRATION means the outer "admin", so this is
     * "admin/security".
     */
    String ADMINISTRATION_SECURITY = ADMINISTRATION + sep + Fragments.SECURITY;
    String ADMINISTRATION_SECURITY_CONTROL = ADMINISTRATION + sep + Fragments.SECURITY + sep
            + Fragments.CONTROL;
    /**
     * Gives "admin/security/control/off"; the DISABLE variant below gives
     * "admin/security/control/disable".
     */
    String ADMINISTRATION_SECURITY_CONTROL_OFF = ADMINISTRATION + sep + Fragments.SECURITY + sep
            + Fragments.CONTROL + sep + Fragments.OFF;
    String ADMINISTRATION_SECURITY_CONTROL_DISABLE = ADMINISTRATION + sep + Fragments.SECURITY + sep
            + Fragments.CONTROL + sep + Fragments.DISABLE;
    String ADMINISTRATION_SECURITY_ADMIN = ADMINISTRATION + sep + Fragments.SECURITY + sep
            + Fragments.ADMINISTRATION;
    String ADMINISTRATION_SECURITY_ADMIN_CHANGE_PASSWORD = ADMINISTRATION + sep
            + Fragments.SECURITY + sep + Fragments.ADMINISTRATION + sep + Fragments.CHANGE_PASSWORD;
    /**
     * Gives "admin/security/administration/administerUser".
     */
    String ADMINISTRATION_SECURITY_ADMIN_ADMIN_USER = ADMINISTRATION + sep + Fragments.SECURITY
            + sep + Fragments.ADMINISTRATION + sep + Fragments.ADMINISTER_USER;
    String ADMINISTRATION_SECURITY_ADMIN_CREATE_USER = ADMINISTRATION + sep + Fragments.SECURITY
            + sep + Fragments.ADMINISTRATION + sep + Fragments.CREATE_USER;
    String ADMINISTRATION_AUDIT_LOG = ADMINISTRATION + sep + Fragments.AUDIT_LOG;
    String ADMINISTRATION_AUDIT_LOG_VIEW = ADMINISTRATION + sep + Fragments.AUDIT_LOG + sep
            + Fragments.VIEW;
    String ADMINISTRATION_AUDIT_LOG_CLEAR = ADMINISTRATION + sep + Fragments.AUDIT_LOG + sep
            + Fragments.CLEAR;
    /**
     * The activity-log segment is "activityLog" (Fragments.LOG), so this is "admin/activityLog"
     * and is distinct from "admin/auditLog".
     */
    String ADMINISTRATION_ACTIVITY_LOG = ADMINISTRATION + sep + Fragments.LOG;
    String ADMINISTRATION_ACTIVITY_LOG_VIEW = ADMINISTRATION + sep + Fragments.LOG + sep
            + Fragments.VIEW;
    String ADMINISTRATION_ACTIVITY_LOG_SET_EXPIRY = ADMINISTRATION + sep + Fragments.LOG + sep
            + Fragments.SET_EXPIRY;
    String ADMINISTRATION_DOMAINS = ADMINISTRATION + sep + Fragments.DOMAINS;
    String ADMINISTRATION_DOMAINS_ADMIN = ADMINISTRATION + sep + Fragments.DOMAINS + sep
            + Fragments.ADMINISTRATION;
    /**
     * Gives "admin/domains/administration/create".
     */
    String ADMINISTRATION_DOMAINS_ADMIN_CREATE = ADMINISTRATION + sep + Fragments.DOMAINS + sep
            + Fragments.ADMINISTRATION + sep + Fragments.CREATE;
    String ADMINISTRATION_LICENSE = ADMINISTRATION + sep + Fragments.LICENSE;
    String ADMINISTRATION_LICENSE_UPDATE = ADMINISTRATION + sep + Fragments.LICENSE + sep
            + Fragments.UPDATE;
    String ADMINISTRATION_DATABASE_DESCRIPTORS = ADMINISTRATION + sep + Fragments.DATABASE_DESCRIPTORS;
    /**
     * Gives "admin/databaseDescriptors/update".
     */
    String ADMINISTRATION_DATABASE_DESCRIPTORS_UPDATE = ADMINISTRATION + sep + Fragments.DATABASE_DESCRIPTORS  + sep + Fragments.UPDATE;
    
    /**
     * Top-level "domains" and "domains/valid", separate from the "admin/domains" subtree.
     */
    String DOMAINS = Fragments.DOMAINS;
    String DOMAINS_VALID = Fragments.DOMAINS + sep + Fragments.VALID;
    String MODULES = "modules";

    /**
     * Single path segments; every constant above is a join of these with sep.
     */
    interface Fragments {
        String ADMINISTRATION = "administration";
        String SECURITY = "security";
        String CHANGE_PASSWORD = "changePassword";
        String AUDIT_LOG = "auditLog";
        String LOG = "activityLog";
        String LICENSE = "license";
        String DATABASE_DESCRIPTORS = "databaseDescriptors";
        String DOMAINS = "domains";
        String CREATE_USER = "createUser";
        String ADMINISTER_USER = "administerUser";
        String CREATE = "create";
        String VIEW = "view";
        String UPDATE = "update";
        String CONTROL = "control";
        String DISABLE = "disable";
        String CLEAR = "clear";
        String SET_EXPIRY = "setExpiry";
        String OFF = "off";
        String VALID = "valid";
    }
}
