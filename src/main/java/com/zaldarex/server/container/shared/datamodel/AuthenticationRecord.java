package com.zaldarex.server.container.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A stored API token: the user it logs in, when it expires (milliseconds) and what it is for.
 */
public class AuthenticationRecord implements IsSerializable {

    public SecurityToken token;
    public UserId userId;
    public long expiry;
    public String description;

    AuthenticationRecord() {
        //GWT serialisation
    }

    public AuthenticationRecord(final SecurityToken token, final UserId userId, final long expiry, final String description) {
        this.token = token;
        this.userId = userId;
        this.expiry = expiry;
        this.description = description;
    }
}
