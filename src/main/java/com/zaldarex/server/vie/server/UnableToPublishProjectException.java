/*
 * Checked exception for a project that cannot be published. It can be built with no detail, with a
 * cause, or with a message.
 */
package com.zaldarex.server.vie.server;

public class UnableToPublishProjectException extends Exception {
	private static final long serialVersionUID = -8420203219641073122L;

	public UnableToPublishProjectException(){
		super();
	}
	
	public UnableToPublishProjectException(final Throwable t){
		super(t);
	}
	
	public UnableToPublishProjectException(final String message){
		super(message);
	}
}
