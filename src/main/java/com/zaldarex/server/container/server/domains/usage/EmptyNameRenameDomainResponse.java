/*
 * Fixed save response that carries the domain, two false flags and a localized message, which is
 * fetched from the shared resource instance when the object is constructed.
 */
package com.zaldarex.server.container.server.domains.usage;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.domains.AbstractSaveDomainResponse;
import com.zaldarex.server.container.server.nls.NLSResources;

public class EmptyNameRenameDomainResponse extends AbstractSaveDomainResponse {

    public EmptyNameRenameDomainResponse(final Domain domain) {
        super(false, false, domain, NLSResources.getInstance().get("emptyNameRenameDatabaseDescriptorResponse_nameCanNotEmpty"));
    }

}
