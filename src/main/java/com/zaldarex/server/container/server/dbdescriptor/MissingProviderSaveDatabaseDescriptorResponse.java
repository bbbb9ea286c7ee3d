/*
 * Failed save outcome when no database provider is chosen. Both flags are false, and the only
 * message is the localized text for the select-a-provider key.
 */
package com.zaldarex.server.container.server.dbdescriptor;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.nls.NLSResources;

public class MissingProviderSaveDatabaseDescriptorResponse extends AbstractSaveDatabaseDescriptorResponse {

	public MissingProviderSaveDatabaseDescriptorResponse(final DatabaseDescriptor descriptor) {
		//@formatter:off
		super(
				false,
				false,
				descriptor,
				NLSResources.getInstance().get("missingProviderSaveDatabaseDescriptorResponse_selectADatabaseProvider") //$NON-NLS-1$
				);
		//@formatter:on
	}

}
