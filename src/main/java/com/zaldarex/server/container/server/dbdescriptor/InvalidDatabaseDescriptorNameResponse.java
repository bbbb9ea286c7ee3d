/*
 * Failed outcome for a descriptor name containing forbidden characters. Both flags are false, and
 * the single localized message lists those characters for the user.
 */
package com.zaldarex.server.container.server.dbdescriptor;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.shared.utils.CollectionUtils;

public class InvalidDatabaseDescriptorNameResponse extends AbstractSaveDatabaseDescriptorResponse {

    /**
     * DomainService.INVALID_NAME_CHARACTERS is joined with single spaces and passed as the message
     * argument; for example, characters a and b would appear as "a b".
     */
    public InvalidDatabaseDescriptorNameResponse(final DatabaseDescriptor descriptor) {
        //@formatter:off
        super(
                false, 
                false, 
                descriptor,
                NLSResources.getInstance().get("invalidDatabaseDescriptorNameResponse_containInvalidChars", CollectionUtils.join(DomainService.INVALID_NAME_CHARACTERS, " ")) //$NON-NLS-1$ //$NON-NLS-2$
                );
        //@formatter:on
    }
}
