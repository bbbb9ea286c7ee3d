package com.zaldarex.server.container.server.dbdescriptor;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;

/**
 * Indicates that a the name of a new version of an existing database descriptor is empty
 */
public class EmptyNameRenameDatabaseDescriptorResponse extends
		AbstractSaveDatabaseDescriptorResponse {

	/**
	 * Same false/false flags as the duplicate-name response; only the message differs, reporting
	 * the empty name.
	 */
	public EmptyNameRenameDatabaseDescriptorResponse(DatabaseDescriptor placedDescriptor) {
		super(false, false, placedDescriptor, "The new name cannot be empty");
	}
}
