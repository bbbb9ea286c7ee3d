/*
 * Checked exception carrying a permission message. When a handler throws it, Spring responds with
 * 401 Unauthorized.
 */
package com.zaldarex.server.container.server.rest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.UNAUTHORIZED)
public class DomainPermissionsException extends Exception {

	private static final long serialVersionUID = 1L;

	public DomainPermissionsException(String permissionsMessage) {
		super(permissionsMessage);
	}
}
