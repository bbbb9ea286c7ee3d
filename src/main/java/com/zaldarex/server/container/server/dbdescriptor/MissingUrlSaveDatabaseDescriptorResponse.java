/*
 * Failed save outcome when the database URL is missing. Both flags are false, and the only message
 * is the localized text for the enter-URL key.
 */
package com.zaldarex.server.container.server.dbdescriptor;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.nls.NLSResources;

public class MissingUrlSaveDatabaseDescriptorResponse extends AbstractSaveDatabaseDescriptorResponse {

	public MissingUrlSaveDatabaseDescriptorResponse(final DatabaseDescriptor descriptor) {
		//@formatter:off
		super(
				false,
				false,
				descriptor,
				NLSResources.getInstance().get("missingUrlSaveDatabaseDescriptorResponse_enterURLToDatabase") //$NON-NLS-1$
				);
		//@formatter:on
	}

}
