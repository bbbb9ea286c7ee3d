/*
 * Builds the failed save result for a rejected domain name, with a message listing every entry of
 * DomainService.INVALID_NAME_CHARACTERS, space-separated, plus the trailing-period rule.
 */
package com.zaldarex.server.container.server.domains;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.shared.utils.CollectionUtils;

public class DomainNameInvalidResponse extends AbstractSaveDomainResponse {

    public DomainNameInvalidResponse(Domain previousDomainValue) {
        super(false, false, previousDomainValue, "Domain names cannot contain any of the following characters: "
            + CollectionUtils.join(DomainService.INVALID_NAME_CHARACTERS, " ") + " or end with a period (.)");
    }

}
