package com.zaldarex.server.container.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A user's profile: the default domain (null for none) and whether log views update themselves.
 */
public class UserProfileDetails implements IsSerializable {

    public DomainReference domain;
    public boolean autoUpdate;

    UserProfileDetails() {
        //GWT serialisation
    }

    public UserProfileDetails(final DomainReference domain, final boolean autoUpdate) {
        this.domain = domain;
        this.autoUpdate = autoUpdate;
    }
}
