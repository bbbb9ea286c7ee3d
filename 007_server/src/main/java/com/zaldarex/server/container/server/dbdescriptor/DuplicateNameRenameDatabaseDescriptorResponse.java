package com.zaldarex.server.container.server.dbdescriptor;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;

/**
 * Indicates that a name was entered when attempting to rename which again matches
 * the name of an existing database descriptor.
 */
public class DuplicateNameRenameDatabaseDescriptorResponse extends
		AbstractSaveDatabaseDescriptorResponse {

	/**
	 * Both flags are false, as in the sibling rejection responses; the submitted descriptor is
	 * passed along with the clash message.
	 */
	public DuplicateNameRenameDatabaseDescriptorResponse(DatabaseDescriptor placedDescriptor) {
		super(false, false, placedDescriptor, "A database descriptor with that name already exists");
	}
}
