/*
 * Menu entry for the administration area, supplying its place, activity and tokenizer. The entry
 * is visible when the user holds any of several user, security, log or database-descriptor
 * permissions. Visibility is recomputed on every PermissionsChangedEvent, and listeners hear only
 * when the result flips.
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
	 * A single static image is shared by all instances, and getHomePageImage changes and returns
	 * that same object.
	 */
	private static final Image IMAGE = new Image(Client.getResources()
			.administrationImageMenuItem());

	/**
	 * Starts true. No listener can be registered during the constructor, so the first
	 * determineVisibility call notifies no one.
	 */
	private boolean visible = true;
	private final List<VisibilityListener> listeners = new ArrayList<VisibilityListener>();

	public AdministrationWebContentProvider() {
		// The handler is added to the global event bus and never removed.
		Client.getEventbus().addHandler(PermissionsChangedEvent.TYPE,
				new PermissionsChangedHandler() {
					@Override
					public void handlePermissionsChanged(
							PermissionsChangedEvent e) {
						determineVisibility();
					}
				});
		// Computes visibility from the current permissions instead of waiting for the first event.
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
		// An empty alt text and the presentation role mark the image as decorative for assistive
		// technology.
		IMAGE.setAltText("");
		Roles.getPresentationRole().set(IMAGE.getElement());
		return IMAGE;
	}

	@Override
	public Place getPlace() {
		return Administration.PLACE;
	}

	@Override
	public String getExternalLink() {
		return null;
	}

	@Override
	public Activity getActivity(Place place) {
		// Only Administration places produce an activity; any other place gets null.
		if (place instanceof Administration) {
			return new AdministrationActivity((Administration) place);
		} else {
			return null;
		}
	}

	@Override
	public List<PlaceTokenizer<? extends Place>> getTokenizers() {
		// Each call returns a new list.
		List<PlaceTokenizer<? extends Place>> tokenizers = new ArrayList<PlaceTokenizer<? extends Place>>();
		tokenizers.add(new Administration.Tokenizer());
		return tokenizers;
	}

	private void setVisible(boolean visible) {
		boolean old = this.visible;
		this.visible = visible;

		// Listeners are told only on a real change, so repeated events with the same permissions
		// stay silent.
		if (old != visible) {
			for (VisibilityListener listener : listeners) {
				listener.changed(visible);
			}
		}
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void addVisibilityListener(VisibilityListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Takes the OR of the checks, and either the alter or the password permission counts for
	 * modifying users. For example, a user with only AUDIT_LOG_VIEW sees the entry, while a user
	 * with none of these permissions makes listeners receive false.
	 */
	private void determineVisibility() {
		boolean canChangeProfile = Client
				.hasPermission(Permission.USER_PROFILE_ALTER);
		boolean canModifyUsers = Client
				.hasPermission(Permission.USER_ADMIN_ALTER)
				|| Client.hasPermission(Permission.USER_ADMIN_PASSWORD);
		boolean canCreateUsers = Client.hasPermission(Permission.USER_CREATE);
		boolean hasSecurityAdmin = Client
				.hasPermission(Permission.SECURITY_ADMIN);
		boolean canViewAuditLog = Client
				.hasPermission(Permission.AUDIT_LOG_VIEW);
		boolean canViewActivityLog = Client
				.hasPermission(Permission.ACTIVITY_LOG_VIEW);
		boolean canUpdateDatabaseDescriptors = Client
				.hasPermission(Permission.DATABASE_DESCRIPTORS_EDIT);

		setVisible(canChangeProfile || canModifyUsers || canCreateUsers
				|| hasSecurityAdmin || canViewAuditLog || canViewActivityLog
				|| canUpdateDatabaseDescriptors);
	}

}
