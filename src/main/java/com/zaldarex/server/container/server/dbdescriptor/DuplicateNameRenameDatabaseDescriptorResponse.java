/*
 * Failed outcome for a rename whose name clashes with an existing database. Both flags are false,
 * and the only message is the localized text that NLSResources returns for the duplicate-name key
 * when the response is built.
 */
package com.zaldarex.server.container.server.dbdescriptor;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.nls.NLSResources;

public class DuplicateNameRenameDatabaseDescriptorResponse extends AbstractSaveDatabaseDescriptorResponse {

    public DuplicateNameRenameDatabaseDescriptorResponse(final DatabaseDescriptor descriptor) {
        //@formatter:off
        super(
                false, 
                false, 
                descriptor, 
                NLSResources.getInstance().get("duplicateNameRenameDatabaseDescriptorResponse_databaseNameAlreadyExists")//$NON-NLS-1$
                );
        //@formatter:on
    }
}
