/*
 * Keeps a working directory's security and domain security flags in memory, read once through
 * SecurityUtils at construction. Each setter writes through SecurityUtils with the audit service
 * and then updates its field, so if the write throws, the cached value is unchanged. Getters and
 * getSecurityConfigDetails return the cached flags, so changes made to the directory by other
 * means are not seen.
 */
package com.zaldarex.server.container.server.security.util;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.shared.datamodel.SecurityConfigDetails;

public class SecurityEnablementService {

	private final AuditService auditService;
	private final String workingDirectory;
	protected boolean securityEnabled;
	protected boolean domainSecurityEnabled;
	
	public SecurityEnablementService(final AuditService auditService, final String workingDirectory) {
		this.auditService = auditService;
		this.workingDirectory = workingDirectory;
		this.securityEnabled = SecurityUtils.isSecurityEnabled(workingDirectory);
		this.domainSecurityEnabled = SecurityUtils.isDomainSecurityEnabled(workingDirectory);
	}

	public boolean isSecurityEnabled() {
		return securityEnabled;
	}

	public void setSecurityEnabled(final boolean enabled) {
		SecurityUtils.setSecurityEnabled(workingDirectory, enabled, auditService);
		this.securityEnabled = enabled;
	}

    public boolean isDomainSecurityEnabled() {
        return domainSecurityEnabled;
    }

    public void setDomainSecurityEnabled(final boolean enabled) {
        SecurityUtils.setDomainSecurityEnabled(workingDirectory, enabled, auditService);
        this.domainSecurityEnabled = enabled;
    }

	public SecurityConfigDetails getSecurityConfigDetails() {
		return new SecurityConfigDetails(securityEnabled, domainSecurityEnabled);
	}
	
}
