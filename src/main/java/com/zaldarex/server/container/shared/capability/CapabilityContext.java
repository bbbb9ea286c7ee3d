package com.zaldarex.server.container.shared.capability;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.container.shared.datamodel.User;

/**
 * What capabilities are worked out for: the id of the capability asked about and the user asking.
 */
public class CapabilityContext implements IsSerializable {

    private String id;

    private User user;

    CapabilityContext() {
        //GWT serialisation
    }

    public CapabilityContext(final String id, final User user) {
        this.id = id;
        this.user = user;
    }

    public String getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(final User user) {
        this.user = user;
    }
}
