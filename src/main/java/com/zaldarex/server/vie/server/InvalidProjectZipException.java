/*
 * Checked exception, carrying no message or cause, for a rejected project archive.
 */
package com.zaldarex.server.vie.server;

final class InvalidProjectZipException extends Exception {
	private static final long serialVersionUID = 1L;
}
