package com.zaldarex.server.container.client;

import com.zaldarex.server.container.client.event.DomainChangedEvent;
import com.zaldarex.server.container.client.security.PermissionsChangedEvent;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.Permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A null permissions map means security is disabled and every permission check passes. Otherwise
 * permissions are looked up per domain.
 */
public class TenantModel {
    
    private final IClientSessionContext clientSessionContext;

    private DomainReference currentDomain;
    
    private Map<DomainId, Set<Permission>> permissions;
    
    private boolean initialised = false;
    
    public TenantModel(IClientSessionContext clientSessionContext) {
        this.clientSessionContext = clientSessionContext;
    }
    
    /**
     * Resets the whole state to the given initial domain and permissions.
     */
    public void setInitialState(DomainReference initialDomain, Map<DomainId, Set<Permission>> permissions) {
        // Captured before any change, so the permissions event fires only when the effective set
        // differs.
        Set<Permission> oldPermissions = getPermissions(); 
        
        this.currentDomain = initialDomain;
        if (permissions == null) {
            this.permissions = null;
        } else {
            // Only the map is copied. The permission sets inside are shared with the caller.
            this.permissions = new HashMap<DomainId, Set<Permission>>(permissions);
        }
        // The domain event fires first and always. Its listeners already see the new permissions.
        fireDomainChangedEvent();
        firePermissionsChangedEventIfNeeded(oldPermissions);
        // Set last, so the first call always fires the permissions event.
        initialised = true;
    }
    
    public DomainReference getDomain() {
        return currentDomain;
    }
    
    /**
     * Updates the currently selected domain. Does nothing if the currently selected domain is the same as the selected one.  
     */
    public void setDomain(DomainReference domain) {
        // Calls before setInitialState are ignored.
        if (initialised) {
            // We check if the domain changed at all
            boolean domainChanged;
            if (currentDomain == null) {
                domainChanged = true;
            } else {
                // Domains are compared by logical identifier only. A null argument fails here once
                // a domain is set.
                domainChanged = !currentDomain.getLogicalidentifier().equals(domain.getLogicalidentifier());
            }
            if (domainChanged) {
                Set<Permission> oldPermissions = getPermissions();
                
                this.currentDomain = domain;
                
                fireDomainChangedEvent();
                firePermissionsChangedEventIfNeeded(oldPermissions);
            }
        }
    }
    
    /**
     * Security is enabled if the permissions are present, if they are null that means security has been disabled entirely. 
     */
    private Set<Permission> getPermissions() {
        if (permissions == null) {
            return null;
        } else {
            DomainId domainId;
            if (currentDomain == null) {
                domainId = null;
            } else {
                domainId = currentDomain.getLogicalidentifier();
            }
            // With no current domain, the null key is looked up; HashMap allows it.
            Set<Permission> domainPermissions = permissions.get(domainId);
            if (domainPermissions == null) {
                // Security is set up but no permission information exists for the domain
                return new HashSet<Permission>();
            } else {
                return domainPermissions;
            }
        }
    }

    public void setPermissions(DomainId domainId, Set<Permission> permissions) {
        Set<Permission> oldPermissions = getPermissions();
        
        // Null for any domain disables security everywhere and discards every stored domain.
        if (permissions == null) {
            this.permissions = null;
        } else {
            if (this.permissions == null) {
                this.permissions = new HashMap<DomainId, Set<Permission>>();
            }
            this.permissions.put(domainId, permissions);
        }

        firePermissionsChangedEventIfNeeded(oldPermissions);
    }
    
    private void firePermissionsChangedEventIfNeeded(Set<Permission> oldPermissions) {
        boolean changed;
        if (!initialised) {
            // This is the first time, we just need to fire the event
            changed = true;
        } else {
            if (permissions == null) {
                // Initialised, now they are null so we have to check the old state
                changed = oldPermissions != null;
            } else {
                Set<Permission> newPermissions = getPermissions();
                if (newPermissions == null) {
                    changed = true;
                } else {
                    // oldPermissions is null when security was previously disabled, so enabling it
                    // always fires.
                    changed = !newPermissions.equals(oldPermissions);
                }
            }
        }
        
        if (changed) {
            clientSessionContext.getEventBus().fireEvent(new PermissionsChangedEvent());
        }
    }
    
    private void fireDomainChangedEvent() {
        clientSessionContext.getEventBus().fireEvent(new DomainChangedEvent());
    }
    
    public boolean hasPermission(Permission permission) {
        Set<Permission> domainPermissions = getPermissions();
        if (domainPermissions == null) {
            // Security is disabled fully
            return true;
        } else {
            // Security is enabled, we check the permission
            return domainPermissions.contains(permission);
        }
    }
    
    public boolean isSecurityEnabled() {
        return permissions != null; 
    }
}
