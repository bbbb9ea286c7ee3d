/*
 * Collects the client-side services a session needs behind one interface: event bus, action
 * dispatcher, signed-in user and profile, cookies, place navigation, scheduler, per-domain
 * permission checks and updates, the current domain, capabilities and product name. Presenters
 * such as UsersPresenter receive it through their constructors and reach the server and the
 * current user only through it.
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

public interface IClientSessionContext {

	public EventBus getEventBus();

	public IDispatcher getDispatcher();

	public User getUser();

	public UserProfileDetails getUserProfile();

	public ICookies getCookies();

	public PlaceController getPlaceController();

	public Scheduler getScheduler();

	public boolean hasPermission(Permission permission);

	public void setPermissions(DomainId domain, Set<Permission> permissions);

	public DomainReference getDomain();

	public void setDomain(DomainReference domain);

	public ICapabilities getCapabilities();

	public String getProductName();

}
