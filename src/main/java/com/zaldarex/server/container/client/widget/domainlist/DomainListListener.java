/*
 * Declares an empty interface, so implementing it requires no methods.
 */
package com.zaldarex.server.container.client.widget.domainlist;

public interface DomainListListener {

}
