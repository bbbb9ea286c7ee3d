/*
 * A pluggable domain administration panel. It receives the selected domain together with its
 * permissions, reports its visibility and announces changes to it, builds its widget from the
 * session and view contexts, and can take focus.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.shared.datamodel.Permission;

import java.util.Set;

public interface DomainAdministrationContribution {
	String getName();

	void setDomain(Domain domain, Set<Permission> domainPermissions);

	boolean isVisible();

	void addVisibilityListener(VisibilityListener visibilityListener);

	Widget buildWidget(IClientSessionContext clientSessionContext, IViewContext viewContext);

	void focus();
}
