package com.zaldarex.server.container.server.dbdescriptor;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;

/**
 * Indicates that the provider of a database descriptor is missing
 */
public class MissingProviderSaveDatabaseDescriptorResponse extends
		AbstractSaveDatabaseDescriptorResponse {

	/**
	 * Both flags are false, as in every rejection response here; the message asks the user to
	 * choose a provider.
	 */
	public MissingProviderSaveDatabaseDescriptorResponse(DatabaseDescriptor placedDescriptor) {
		super(false, false, placedDescriptor, "Please select a database provider");
	}
}
