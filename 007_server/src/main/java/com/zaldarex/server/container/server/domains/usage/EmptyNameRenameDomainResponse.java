/*
 * A rename result that passes false for both base flags, along with the domain and a fixed message
 * rejecting an empty new name.
 */
package com.zaldarex.server.container.server.domains.usage;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.domains.AbstractSaveDomainResponse;

public class EmptyNameRenameDomainResponse extends AbstractSaveDomainResponse {

	public EmptyNameRenameDomainResponse(Domain domain) {
		super(false, false, domain, "The new name cannot be empty");
	}

}
