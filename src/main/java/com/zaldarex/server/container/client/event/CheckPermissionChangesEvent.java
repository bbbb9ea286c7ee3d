/*
 * Event asking handlers to check for permission changes in one domain, which is given by the
 * public domainId field. Dispatch passes the event itself so each handler can read that field.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.GwtEvent;
import com.zaldarex.server.container.shared.datamodel.DomainId;

public class CheckPermissionChangesEvent extends GwtEvent<CheckPermissionChangesHandler> {
	public static Type<CheckPermissionChangesHandler> TYPE = new Type<CheckPermissionChangesHandler>();

	public final DomainId domainId;

	public CheckPermissionChangesEvent(DomainId domainId) {
		this.domainId = domainId;
	}

	@Override
	public Type<CheckPermissionChangesHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(CheckPermissionChangesHandler handler) {
		handler.checkPermissionChanges(this);
	}
}
