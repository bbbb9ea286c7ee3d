package com.zaldarex.server.container.client.event;

import com.zaldarex.server.container.shared.datamodel.Permission;

import java.util.HashSet;
import java.util.Set;

/**
 * Class to handle visibility of a widget that is dependent on receiving the user's permission details. If permission
 * updates are never received then visibility defaults to whatever is required when security is disabled.
 * Otherwise visibility is dependent on the view permission.
 */
public class SimplePermissionVisibilityModel {
    private final Permission viewPermission;
    private final Set<VisibilityListener> listeners = new HashSet<>();
    private Set<Permission> permissions;
    private boolean wasVisible;

    public SimplePermissionVisibilityModel(Permission viewPermission) {
        this.viewPermission = viewPermission;
        init();
    }

    /**
     * Captures the starting state so that the first update fires only if it differs.
     */
    private void init() {
        wasVisible = isVisible();
    }

    /**
     * Listeners hear only real flips. An update that keeps the same visibility fires nothing.
     */
    public void updateVisibility(Set<Permission> permissions) {
        this.permissions = permissions;
        boolean isVisible = isVisible();
        if (isVisible != wasVisible) {
            wasVisible = isVisible;
            fireVisibilityChangedEvent(isVisible);
        }
    }

    /**
     * Final because the constructor calls it through init. An override would run before subclass
     * fields are set.
     */
    public final boolean isVisible() {
        if (permissions == null) {
            // With no permissions received, only DOMAIN_USER_ALTER widgets are hidden. Every other
            // permission shows.
            boolean hiddenWhenSecurityDisabled = viewPermission.equals(Permission.DOMAIN_USER_ALTER);
            return !hiddenWhenSecurityDisabled;
        }

        return permissions.contains(viewPermission);
    }

    public final void addVisibilityListener(VisibilityListener listener) {
        listeners.add(listener);
    }

    /**
     * HashSet gives no notification order, and an equal listener added twice is notified once.
     */
    protected void fireVisibilityChangedEvent(boolean visibility) {
        for (VisibilityListener listener : listeners) {
            listener.changed(visibility);
        }
    }
}
