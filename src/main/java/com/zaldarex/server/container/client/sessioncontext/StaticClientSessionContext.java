/*
 * Implements the session context by forwarding nearly every call to the static Client class,
 * Cookies.INSTANCE or GWT's Scheduler.get(), so all instances read and write the same global
 * session state. The only per-instance state is an optional event bus: INSTANCE is built without
 * one and falls back to Client's bus, while the public constructor lets a caller supply a separate
 * bus.
 */
package com.zaldarex.server.container.client.sessioncontext;

import com.google.gwt.core.client.Scheduler;
import com.google.web.bindery.event.shared.EventBus;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.Cookies;
import com.zaldarex.server.container.client.ICookies;
import com.zaldarex.server.container.client.IDispatcher;
import com.zaldarex.server.container.client.PlaceController;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

import java.util.Set;

public class StaticClientSessionContext implements IClientSessionContext {

	/**
	 * Shared instance with no bus of its own, so its getEventBus always delegates to Client.
	 */
	public static final StaticClientSessionContext INSTANCE = new StaticClientSessionContext();

	private EventBus eventBus;

	private StaticClientSessionContext() {

	}

	public StaticClientSessionContext(final EventBus eventBus) {

		this.eventBus = eventBus;
	}

	@Override
	public EventBus getEventBus() {
		// A null bus, from the private constructor or a null argument, selects the bus held by
		// Client.
		if (eventBus == null) {
			return Client.getEventbus();
		} else {
			return eventBus;
		}
	}

	@Override
	public boolean hasPermission(final Permission permission) {
		return Client.hasPermission(permission);
	}

	@Override
	public void setPermissions(final DomainId domain,
			final Set<Permission> permissions) {
		// Writes straight into Client, so permissions set through any instance are what
		// hasPermission reads on every instance.
		Client.setPermissions(domain, permissions);
	}

	@Override
	public IDispatcher getDispatcher() {
		return Client.getDispatcher();
	}

	@Override
	public User getUser() {
		return Client.getUser();
	}

	@Override
	public UserProfileDetails getUserProfile() {
		return Client.getUserProfile();
	}

	@Override
	public ICookies getCookies() {
		return Cookies.INSTANCE;
	}

	@Override
	public PlaceController getPlaceController() {
		return Client.getPlaceController();
	}

	@Override
	public Scheduler getScheduler() {
		return Scheduler.get();
	}

	@Override
	public DomainReference getDomain() {
		return Client.getDomain();
	}

	@Override
	public void setDomain(final DomainReference domain) {
		Client.setDomain(domain);
	}

	@Override
	public ICapabilities getCapabilities() {
		return Client.getCapabilities();
	}

	@Override
	public String getProductName() {
		return Client.PRODUCT_NAME;
	}
}
