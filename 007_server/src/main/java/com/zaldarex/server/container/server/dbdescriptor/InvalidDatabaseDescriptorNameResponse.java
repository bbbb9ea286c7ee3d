/*
 * Builds the failed-save response for a rejected descriptor name, with a message naming the
 * forbidden characters.
 */
package com.zaldarex.server.container.server.dbdescriptor;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.utils.CollectionUtils;

/**
 * Indicates that a invalid name was entered when rename or creating
 */
public class InvalidDatabaseDescriptorNameResponse extends AbstractSaveDatabaseDescriptorResponse {

	/**
	 * Both boolean flags are false, as in the other rejection responses, and the submitted
	 * descriptor is handed to the base class.
	 */
	public InvalidDatabaseDescriptorNameResponse(DatabaseDescriptor placedDescriptor) {
		// The character list is read from DomainService.INVALID_NAME_CHARACTERS and joined with
		// single spaces, so changing that collection changes this message too.
		super(false, false, placedDescriptor,
				"The new name cannot contain any of the following characters: "
						+ CollectionUtils.join(DomainService.INVALID_NAME_CHARACTERS, " "));
	}
}
