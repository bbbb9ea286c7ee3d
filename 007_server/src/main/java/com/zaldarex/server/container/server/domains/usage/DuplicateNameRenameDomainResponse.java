/*
 * A rename result that passes false for both flags of the base save response, along with the
 * domain and a fixed duplicate-name message.
 */
package com.zaldarex.server.container.server.domains.usage;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.domains.AbstractSaveDomainResponse;

public class DuplicateNameRenameDomainResponse extends AbstractSaveDomainResponse {

	public DuplicateNameRenameDomainResponse(Domain domain) {
		super(false, false, domain, "A domain with that name already exists");
	}
	
}
