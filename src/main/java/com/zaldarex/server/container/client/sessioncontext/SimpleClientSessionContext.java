/*
 * Session context whose services are all supplied once to the constructor and returned unchanged
 * by the getters. Permissions are checked against the set given at construction and cannot be
 * replaced, while the domain is the one mutable field. Capabilities are built lazily on first
 * request from the fixed user and this context.
 */
package com.zaldarex.server.container.client.sessioncontext;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.shared.EventBus;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.ICookies;
import com.zaldarex.server.container.client.IDispatcher;
import com.zaldarex.server.container.client.PlaceController;
import com.zaldarex.server.container.client.capability.ClientCapability;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

import java.util.Set;

/**
 * Holds fixed values from construction. Only the domain can change afterwards, and it starts null.
 */
public class SimpleClientSessionContext implements IClientSessionContext {

	/**
	 * This is the com.google.gwt EventBus subtype, so a plain bindery bus cannot be passed to the
	 * constructor.
	 */
	private final EventBus eventBus;
	private final IDispatcher dispatcher;
	private final User user;
	private final UserProfileDetails userProfile;
	private final ICookies cookies;
	private final PlaceController placeController;
	private final Scheduler scheduler;
	/**
	 * Stored as passed, without a copy, so later changes the caller makes to this set change what
	 * hasPermission answers.
	 */
	private final Set<Permission> permissions;

	private DomainReference domain;
	/**
	 * Cached after the first getCapabilities call. Because user is final, a rebuild would get the
	 * same inputs, so the cached object does not go stale.
	 */
	private ClientCapability capabilities;

	/**
	 * The arguments come in a different order from the fields, with permissions second after the
	 * event bus. Null arguments are stored as they are, so the matching getters then return null.
	 */
	public SimpleClientSessionContext(final EventBus eventBus,
			final Set<Permission> permissions, final IDispatcher dispatcher,
			final User user, final UserProfileDetails userProfile,
			final ICookies cookies, final PlaceController placeController,
			final Scheduler scheduler) {

		this.eventBus = eventBus;
		this.dispatcher = dispatcher;
		this.user = user;
		this.userProfile = userProfile;
		this.cookies = cookies;
		this.placeController = placeController;
		this.scheduler = scheduler;
		this.permissions = permissions;

	}

	@Override
	public EventBus getEventBus() {
		return eventBus;
	}

	@Override
	public boolean hasPermission(Permission permission) {

		// A null permission set grants every permission, while an empty set grants none.
		return permissions == null || permissions.contains(permission);
	}

	@Override
	public void setPermissions(DomainId domain, Set<Permission> permissions) {

		// Permissions are fixed at construction, so this always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public IDispatcher getDispatcher() {
		return dispatcher;
	}

	@Override
	public User getUser() {
		return user;
	}

	@Override
	public UserProfileDetails getUserProfile() {
		return userProfile;
	}

	@Override
	public ICookies getCookies() {
		return cookies;
	}

	@Override
	public PlaceController getPlaceController() {
		return placeController;
	}

	@Override
	public Scheduler getScheduler() {
		return scheduler;
	}

	@Override
	public DomainReference getDomain() {
		return domain;
	}

	@Override
	public void setDomain(final DomainReference domain) {
		// This is the only state change the class allows. Unlike setPermissions it does not throw,
		// and it affects only this instance.
		this.domain = domain;
	}

	@Override
	public ICapabilities getCapabilities() {
		if (capabilities == null) {
			capabilities = new ClientCapability(user, this);
		}
		return capabilities;
	}

	@Override
	public String getProductName() {
		// Same constant the static context returns, so the product name does not depend on
		// anything given to the constructor.
		return Client.PRODUCT_NAME;
	}
}
