/*
 * Contract for reading, storing with a timeout, and clearing the security token.
 */
package com.zaldarex.server.container.client;

import com.zaldarex.server.container.shared.datamodel.SecurityToken;

public interface ICookies {

    SecurityToken getToken();

    void setToken(SecurityToken sessionID, long timeout);

    void clearToken();
}
