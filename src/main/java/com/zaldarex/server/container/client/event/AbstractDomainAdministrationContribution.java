/*
 * Base for domain administration panels whose visibility follows a single permission, held by an
 * internal visibility model that listeners can subscribe to.
 */
package com.zaldarex.server.container.client.event;

import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.dispatch.ModuleCode;

import java.util.Set;

public abstract class AbstractDomainAdministrationContribution implements DomainAdministrationContribution {

	private final SimplePermissionVisibilityModel visibilityModel;

	public AbstractDomainAdministrationContribution(ModuleCode moduleCode) {
		this(moduleCode.getViewPermission());
	}

	public AbstractDomainAdministrationContribution(Permission permission) {
		visibilityModel = new SimplePermissionVisibilityModel(permission);
	}

	@Override
	public final void setDomain(Domain domain, Set<Permission> domainPermissions) {
		visibilityModel.updateVisibility(domainPermissions);
		if (isVisible()) {
			setDomain(domain);
		}
	}

	protected abstract void setDomain(Domain domain);

	@Override
	public boolean isVisible() {
		return visibilityModel.isVisible();
	}

	@Override
	public void addVisibilityListener(VisibilityListener visibilityListener) {
		visibilityModel.addVisibilityListener(visibilityListener);
	}
}
