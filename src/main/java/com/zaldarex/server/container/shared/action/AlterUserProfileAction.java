/*
 * Carries a username, a default domain and an auto-update flag, all fixed at construction, as a
 * user action typed to AlterUserProfileResult.
 */
package com.zaldarex.server.container.shared.action;

import com.zaldarex.server.container.shared.datamodel.DomainId;

public class AlterUserProfileAction extends
		BaseUserAction<AlterUserProfileResult> {

	private String username;
	private DomainId defaultDomain;
	private boolean autoUpdate;

	AlterUserProfileAction() {
	}

	public AlterUserProfileAction(final String username,
			final DomainId defaultDomain, final boolean autoUpdate) {
		this.username = username;
		this.defaultDomain = defaultDomain;
		this.autoUpdate = autoUpdate;
	}

	/**
	 * Trims whitespace on each read, so a null username, including one left by the no-argument
	 * constructor, throws NullPointerException here.
	 */
	public String getUsername() {
		return username.trim();
	}

	public DomainId getDefaultDomain() {
		return defaultDomain;
	}

	public boolean isAutoUpdate() {
		return autoUpdate;
	}

}
