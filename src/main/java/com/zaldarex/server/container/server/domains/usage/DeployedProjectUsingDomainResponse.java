/*
 * A fixed in-use answer whose single message says that the server is virtualizing operations in
 * this domain.
 */
package com.zaldarex.server.container.server.domains.usage;

public class DeployedProjectUsingDomainResponse extends AbstractDomainInUseResponse {

	public DeployedProjectUsingDomainResponse() {
		super(true, "GH Server is currently virtualizing operations in this domain.");
	}

}
