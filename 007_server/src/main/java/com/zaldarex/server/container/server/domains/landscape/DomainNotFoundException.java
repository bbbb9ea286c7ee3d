/*
 * Reports a domain that DomainService could not resolve, described by whichever of name and ID the
 * template carries.
 */
package com.zaldarex.server.container.server.domains.landscape;

import com.zaldarex.server.container.server.datamodel.Domain;

public class DomainNotFoundException extends DomainOrEnvironmentNotFoundException {
	
	private static final long serialVersionUID = 1L;

	private String domainDescription;
	
	private Domain domain;

	public DomainNotFoundException(Domain templateDomain) {
		// Example: name prod and ID 7 give "named prod and with ID 7"; only an ID gives "with ID
		// 7"; neither gives an empty description. A null template leaves both fields null.
		if(templateDomain != null) {
			this.domain = templateDomain;
			String description = "";
			if(templateDomain.getName() != null) {
				description = "named " + templateDomain.getName();
				if(templateDomain.getId() != null) {
					description += " and ";
				}
			}
			if(templateDomain.getId() != null) {
				description += "with ID " + templateDomain.getId();
			}
			this.domainDescription = description;
		}
	}

	@Override
	public String getMessage() {
		return "The domain " + domainDescription + " could not be found";
	}
	
	public Domain getDomain() {
		return domain;
	}
}
