package com.zaldarex.server.container.shared.datamodel;

import java.io.Serializable;

/**
 * The token a login or an API key hands out; equality goes by the token string.
 */
public class SecurityToken implements Serializable {

    private static final long serialVersionUID = 1L;

    public String token;

    SecurityToken() {
        //GWT serialisation
    }

    public SecurityToken(final String token) {
        this.token = token;
    }

    public String stringValue() {
        return token;
    }

    @Override
    public int hashCode() {
        return token == null ? 0 : token.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof SecurityToken
                && (token == null ? ((SecurityToken) obj).token == null : token.equals(((SecurityToken) obj).token));
    }

    @Override
    public String toString() {
        return token;
    }
}
