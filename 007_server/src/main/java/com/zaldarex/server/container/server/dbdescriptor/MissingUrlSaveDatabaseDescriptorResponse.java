package com.zaldarex.server.container.server.dbdescriptor;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;

/**
 * Indicates that a the URL of a database descriptor is empty
 */
public class MissingUrlSaveDatabaseDescriptorResponse extends
		AbstractSaveDatabaseDescriptorResponse {

	/**
	 * Same false/false flags and argument order as the sibling responses; only the URL message
	 * differs.
	 */
	public MissingUrlSaveDatabaseDescriptorResponse(DatabaseDescriptor descriptor) {
		super(false, false, descriptor, "Please enter the URL to the database");
	}
}
