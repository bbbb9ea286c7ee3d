/*
 * A deprecated XML mapping exception that just passes a message and cause upward.
 */
package com.zaldarex.server.container.server.oxm;

import org.springframework.oxm.XmlMappingException;

@Deprecated
public class CastorMappingException extends XmlMappingException {

	public CastorMappingException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
