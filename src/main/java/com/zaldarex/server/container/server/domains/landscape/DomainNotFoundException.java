package com.zaldarex.server.container.server.domains.landscape;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.shared.datamodel.DomainId;

/**
 * Indicates that a {@link Domain} could not be found
 */
public class DomainNotFoundException extends DomainOrEnvironmentNotFoundException {

	private static final long serialVersionUID = 1L;

	/**
	 * Description of the domain as either with an ID, name, or both
	 */
	private String domainDescription;
	private Domain domain;

	/**
	 * Builds text such as "named Dev and with ID 3", or just one part when the other is null. A
	 * null template leaves the description null, so the message reads "The domain null could not
	 * be found".
	 */
	public DomainNotFoundException(final Domain templateDomain) {
        if ( templateDomain != null ) {
            this.domain = templateDomain;
            String description = "";
            if ( templateDomain.getName() != null ) {
                description = "named " + templateDomain.getName();
                if ( templateDomain.getId() != null ) {
                    description += " and ";
                }
            }
            if ( templateDomain.getId() != null ) {
                description += "with ID " + templateDomain.getId();
            }
            this.domainDescription = description;
        }
    }

	/**
	 * With this constructor getDomain always returns null.
	 */
	public DomainNotFoundException(final DomainId domainId) {
		if (domainId == null) {
			this.domainDescription = "with null ID";
		} else {
			this.domainDescription ="with ID " + domainId.id;
		}
	}

	@Override
	public String getMessage() {
		return "The domain " + domainDescription + " could not be found";
	}

    /**
     * @return the domain that could not be found, or null if it was not given
     */
    public Domain getDomain() {
        return domain;
    }
}
