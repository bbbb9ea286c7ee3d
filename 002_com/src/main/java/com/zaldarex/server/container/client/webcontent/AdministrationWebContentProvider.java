/*
 * Supplies the administration entry's menu text, tooltip, home-page image, place, activity and
 * tokenizer, and keeps a visibility flag in step with the user's permissions. The constructor
 * registers on the client event bus for permission changes, then computes visibility once, and
 * each later permission change recomputes it. The entry is visible when the user holds any of the
 * administration-related permissions checked in determineVisibility. Listeners are told only when
 * the flag actually changes.
 */
package com.zaldarex.server.container.client.webcontent;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.user.client.ui.Image;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.activity.AdministrationActivity;
import com.zaldarex.server.container.client.event.VisibilityListener;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.place.Administration;
import com.zaldarex.server.container.client.security.PermissionsChangedEvent;
import com.zaldarex.server.container.client.security.PermissionsChangedHandler;
import com.zaldarex.server.container.shared.datamodel.Permission;

import java.util.ArrayList;
import java.util.List;

public class AdministrationWebContentProvider implements WebContentProvider {

    private static final GHMessages GH_MESSAGES = GWT.create(GHMessages.class);
    /**
     * Static, so every instance shares this one Image; getHomePageImage alters this same widget on
     * each call and returns it.
     */
    private static final Image IMAGE = new Image(Client.getResources().administrationImageMenuItem());

    /**
     * Starts true; the constructor's first determineVisibility call may set it false, but no
     * listener can have been added yet at that point.
     */
    private boolean visible = true;
    private final List<VisibilityListener> listeners = new ArrayList<>();

    public AdministrationWebContentProvider() {
        Client.getEventbus().addHandler(PermissionsChangedEvent.TYPE, new PermissionsChangedHandler() {

            @Override
            public void handlePermissionsChanged(final PermissionsChangedEvent permissionsChangedEvent) {
                determineVisibility();
            }
        });
        determineVisibility();
    }

    @Override
    public String getMenuText() {
        return GH_MESSAGES.administration_activityTitle();
    }

    @Override
    public String getToolTipText() {
        return GH_MESSAGES.administration_activityTitleToolTip();
    }

    @Override
    public Image getHomePageImage() {
        // An empty alt text together with the presentation role marks the image as decorative, so
        // assistive technology skips it.
        IMAGE.setAltText("");
        Roles.getPresentationRole().set(IMAGE.getElement());
        return IMAGE;
    }

    @Override
    public Place getPlace() {
        return Administration.PLACE;
    }

    @Override
    public Activity getActivity(final Place place) {
        // The cast assumes the place is an Administration place; any other Place type throws
        // ClassCastException.
        return new AdministrationActivity((Administration) place);
    }

    @Override
    public List<PlaceTokenizer<? extends Place>> getTokenizers() {
        // A new list is built on each call, so a caller may change it without affecting later
        // calls.
        final List<PlaceTokenizer<? extends Place>> tokenizers = new ArrayList<>();
        tokenizers.add(new Administration.Tokenizer());
        return tokenizers;
    }

    private void setVisible(final boolean visible) {
        final boolean old = this.visible;
        this.visible = visible;
        // Listeners fire only on a real transition: if a permission change leaves the flag true,
        // nothing is sent.
        if (old != visible) {
            for (final VisibilityListener listener : listeners) {
                listener.changed(visible);
            }
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void addVisibilityListener(final VisibilityListener listener) {
        listeners.add(listener);
    }

    private void determineVisibility() {
        final boolean canChangeProfile = Client.hasPermission(Permission.USER_PROFILE_ALTER);
        final boolean canModifyUsers = Client.hasPermission(Permission.USER_ADMIN_ALTER)
                || Client.hasPermission(Permission.USER_ADMIN_PASSWORD);
        final boolean canCreateUsers = Client.hasPermission(Permission.USER_CREATE);
        final boolean hasSecurityAdmin = Client.hasPermission(Permission.SECURITY_ADMIN);
        final boolean canViewAuditLog = Client.hasPermission(Permission.AUDIT_LOG_VIEW);
        final boolean canViewActivityLog = Client.hasPermission(Permission.ACTIVITY_LOG_VIEW);
        final boolean canUpdateDatabaseDescriptors = Client.hasPermission(Permission.DATABASE_DESCRIPTORS_EDIT);
        // Any one permission is enough: a user holding only AUDIT_LOG_VIEW still sees the entry,
        // and a user with none of them gets false.
        setVisible(canChangeProfile || canModifyUsers || canCreateUsers || hasSecurityAdmin || canViewAuditLog
                || canViewActivityLog || canUpdateDatabaseDescriptors);
    }

}
