/*
 * Failed save response for a rejected domain name. It keeps the previous domain value and marks
 * database details as not in use. It carries one message that lists
 * DomainService.INVALID_NAME_CHARACTERS separated by spaces.
 */
package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.shared.utils.CollectionUtils;

public class DomainNameInvalidResponse extends AbstractSaveDomainResponse {

    public DomainNameInvalidResponse(final Domain previousDomainValue) {
        super(false, false, previousDomainValue, NLSResources.getInstance().get("domainNameInvalidResponse_domainNamesInvalid",
            CollectionUtils.join(DomainService.INVALID_NAME_CHARACTERS, " ")));
    }
}
