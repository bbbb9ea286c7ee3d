package com.zaldarex.server.container.client;

public interface ICookies {

    String getToken();

    /**
     * The timeout is in milliseconds and is added to the current time to get the expiry.
     */
    void setToken(String sessionID, long timeout);

    void clearToken();
}
