/*
 * Base for menu content providers whose visibility follows the permissions of one module code,
 * delegated to a PermissionVisibility built in the constructor. By default there is no external
 * link, and the tooltip repeats the menu text.
 */
package com.zaldarex.server.container.client.webcontent;

import com.zaldarex.server.container.client.event.PermissionVisibility;
import com.zaldarex.server.container.client.event.VisibilityListener;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.shared.dispatch.ModuleCode;

public abstract class AbstractWebContentProvider implements
		WebContentProvider {
	private final PermissionVisibility moduleCodeVisibility;

	public AbstractWebContentProvider(ModuleCode moduleCode,
			IClientSessionContext clientSessionContext) {
		this.moduleCodeVisibility = new PermissionVisibility(moduleCode,
				clientSessionContext);
	}

	/**
	 * Visibility is determined by the permissions for the module code.
	 */
	@Override
	public final boolean isVisible() {
		return moduleCodeVisibility.isVisible();
	}

	/**
	 * Declared final, so subclasses cannot detach their visibility from the module's permissions.
	 */
	@Override
	public final void addVisibilityListener(VisibilityListener listener) {
		this.moduleCodeVisibility.addVisibilityListener(listener);
	}

	@Override
	public String getExternalLink() {
		// Null marks the entry as internal, reached through getPlace.
		return null;
	}

	/**
	 * By default the tooltip repeats the menu text.
	 */
	@Override
	public String getToolTipText() {
		return getMenuText();
	}
}
