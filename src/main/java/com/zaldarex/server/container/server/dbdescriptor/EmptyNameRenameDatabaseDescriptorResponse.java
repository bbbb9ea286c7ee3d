/*
 * Failed outcome for a rename to an empty name. Both flags are false, and the only message is the
 * localized text that NLSResources returns for the empty-name key, looked up when the response is
 * constructed.
 */
package com.zaldarex.server.container.server.dbdescriptor;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.nls.NLSResources;

public class EmptyNameRenameDatabaseDescriptorResponse extends AbstractSaveDatabaseDescriptorResponse {

    public EmptyNameRenameDatabaseDescriptorResponse(final DatabaseDescriptor descriptor) {
        //@formatter:off
        super(
                false, 
                false, 
                descriptor,
                NLSResources.getInstance().get("emptyNameRenameDatabaseDescriptorResponse_nameCanNotEmpty") //$NON-NLS-1$
                );
        //@formatter:on
    }
}
