/*
 * Checked exception for a failed project deletion. It subclasses the publish failure, so handlers
 * for that failure also catch it.
 */
package com.zaldarex.server.vie.server;

public class UnableToDeleteProjectException extends UnableToPublishProjectException {
	private static final long serialVersionUID = -4055377262453535758L;

	public UnableToDeleteProjectException(final String message){ 
		super(message);
	}
}
