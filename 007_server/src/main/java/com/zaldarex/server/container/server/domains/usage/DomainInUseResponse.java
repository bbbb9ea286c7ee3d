package com.zaldarex.server.container.server.domains.usage;

import java.util.List;

/**
 * This class represents domain check result i.e. if and why the domain is in use
 * and cannot be deleted or modified.
 * 
 */
public interface DomainInUseResponse {
	
	/**
	 * True means the domain may not be deleted or modified.
	 */
	public abstract boolean isInUse();
	
	public abstract List<String> getMessages();
}
