/*
 * Tracks whether the session holds a given view permission and tells listeners when that changes.
 * The constructor records the current state and subscribes to permission change events on the
 * session's event bus. Each such event recomputes visibility and notifies listeners only when the
 * result differs from the recorded value.
 */
package com.zaldarex.server.container.client.event;

import com.allen_sauer.gwt.log.client.Log;
import com.zaldarex.server.container.client.security.PermissionsChangedEvent;
import com.zaldarex.server.container.client.security.PermissionsChangedHandler;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.dispatch.ModuleCode;

import java.util.HashSet;
import java.util.Set;

public class PermissionVisibility {
	private final Permission viewPermission;
	private final IClientSessionContext clientSessionContext;
	/**
	 * The last visibility seen, used to suppress notifications when a permission change leaves
	 * visibility as it was.
	 */
	private boolean wasVisible;

	/**
	 * Held in a set, so a listener added twice is notified only once per change.
	 */
	private final Set<VisibilityListener> listeners = new HashSet<VisibilityListener>();

	public PermissionVisibility(ModuleCode moduleCode, IClientSessionContext clientSessionContext) {
		this(moduleCode.getViewPermission(), clientSessionContext);
	}

	public PermissionVisibility(Permission viewPermission, IClientSessionContext clientSessionContext) {
		this.viewPermission = viewPermission;
		this.clientSessionContext = clientSessionContext;

		init();
	}

	/**
	 * This must run after both fields are assigned, because isVisible reads them.
	 */
	private void init() {
		wasVisible = isVisible();
		clientSessionContext.getEventBus().addHandler(PermissionsChangedEvent.TYPE, new PermissionsChangedHandler() {
			@Override
			public void handlePermissionsChanged(PermissionsChangedEvent permissionsChangedEvent) {
				boolean isVisible = PermissionVisibility.this.isVisible();
				// If the panel was visible and still is, nothing is logged or notified; if it was
				// visible and becomes hidden, false is recorded and sent to listeners.
				if (isVisible == wasVisible) {
					return;
				}
				Log.debug("Visibility changed for permission: " + viewPermission + " " + isVisible);
				wasVisible = isVisible;
				fireVisibilityChangedEvent(isVisible);
			}
		});
	}

	public final boolean isVisible() {
		return clientSessionContext.hasPermission(viewPermission);
	}

	/**
	 * Listeners added after a change are not told about it and must call isVisible to get the
	 * current state.
	 */
	protected void fireVisibilityChangedEvent(boolean isVisible) {
		for (VisibilityListener listener : listeners) {
			listener.changed(isVisible);
		}
	}

	public final void addVisibilityListener(VisibilityListener listener) {
		listeners.add(listener);
	}

}
