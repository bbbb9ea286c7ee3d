/*
 * Layers per-service overrides on top of another session context. Each of the seven service
 * getters checks its own field and falls back to the delegate chosen at construction. Permissions,
 * domain, capabilities and product name go straight to the delegate. Setters can be called at any
 * time and take effect on the next get, since nothing is cached. Because the delegate is itself an
 * IClientSessionContext, overlays can be stacked, and a lookup walks down the chain until some
 * layer has a non-null value.
 */
package com.zaldarex.server.container.client.sessioncontext;

import com.google.gwt.core.client.Scheduler;
import com.google.web.bindery.event.shared.EventBus;
import com.zaldarex.server.container.client.ICookies;
import com.zaldarex.server.container.client.IDispatcher;
import com.zaldarex.server.container.client.PlaceController;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

import java.util.Set;

/**
 * Overlay context. Each of the seven services returns the value set here if it is non-null,
 * otherwise the delegate's. Setting a service back to null restores delegation for it. Permissions
 * and domain cannot be overridden: they always read and write the delegate.
 */
public class CustomClientSessionContext implements IClientSessionContext {

	/**
	 * Without an explicit delegate, anything not set here comes from the global static context.
	 */
	private static final IClientSessionContext DEFAULT_DELEGATE = StaticClientSessionContext.INSTANCE;

	/**
	 * Fixed for the life of the object. Every fallback and pass-through calls it, so a null
	 * delegate makes those calls throw NullPointerException.
	 */
	private final IClientSessionContext delegate;

	private EventBus eventBus;
	private IDispatcher dispatcher;
	private User user;
	private UserProfileDetails userProfile;
	private ICookies cookies;
	private PlaceController placeController;
	private Scheduler scheduler;

	/**
	 * For example, if only setScheduler is called on this instance, getScheduler returns that
	 * scheduler while getUser returns the global Client user through the static context.
	 */
	public CustomClientSessionContext() {
		this.delegate = DEFAULT_DELEGATE;
	}

	public CustomClientSessionContext(final IClientSessionContext delegate) {
		this.delegate = delegate;
	}

	@Override
	public EventBus getEventBus() {
		if (eventBus == null) {
			return delegate.getEventBus();
		} else {
			return eventBus;
		}
	}

	@Override
	public IDispatcher getDispatcher() {
		if (dispatcher == null) {
			return delegate.getDispatcher();
		} else {
			return dispatcher;
		}
	}

	@Override
	public User getUser() {
		if (user == null) {
			return delegate.getUser();
		} else {
			return user;
		}
	}

	@Override
	public UserProfileDetails getUserProfile() {
		if (userProfile == null) {
			return delegate.getUserProfile();
		} else {
			return userProfile;
		}
	}

	@Override
	public ICookies getCookies() {
		if (cookies == null) {
			return delegate.getCookies();
		} else {
			return cookies;
		}
	}

	@Override
	public PlaceController getPlaceController() {
		if (placeController == null) {
			return delegate.getPlaceController();
		} else {
			return placeController;
		}
	}

	@Override
	public Scheduler getScheduler() {
		if (scheduler == null) {
			return delegate.getScheduler();
		} else {
			return scheduler;
		}
	}

	public void setEventBus(final EventBus eventBus) {
		this.eventBus = eventBus;
	}

	/**
	 * The delegate is always used. If it is a SimpleClientSessionContext, setPermissions will
	 * throw.
	 */
	@Override
	public boolean hasPermission(final Permission permission) {
		return delegate.hasPermission(permission);
	}

	@Override
	public void setPermissions(final DomainId domain,
			final Set<Permission> permissions) {
		// This writes into the delegate, not into this overlay. With the default delegate it
		// changes the global Client permissions seen by every context that reads them.
		delegate.setPermissions(domain, permissions);
	}

	@Override
	public DomainReference getDomain() {
		return delegate.getDomain();
	}

	@Override
	public void setDomain(final DomainReference domain) {
		// The domain is shared in the same way: setting it here changes what the delegate, and
		// everything else reading from it, returns from getDomain.
		delegate.setDomain(domain);
	}

	public void setDispatcher(final IDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public void setUser(final User user) {
		this.user = user;
	}

	public void setUserProfile(final UserProfileDetails userProfile) {
		this.userProfile = userProfile;
	}

	public void setCookies(final ICookies cookies) {
		this.cookies = cookies;
	}

	public void setPlaceController(final PlaceController placeController) {
		this.placeController = placeController;
	}

	public void setScheduler(final Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public ICapabilities getCapabilities() {
		// Capabilities are taken from the delegate as they are. This overlay's own user and other
		// overrides are not handed to it.
		return delegate.getCapabilities();
	}

	@Override
	public String getProductName() {
		return delegate.getProductName();
	}
}
