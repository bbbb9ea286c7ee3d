/*
 * GWT event carrying a User to UserSetHandler instances, which register against the static TYPE
 * and are reached through dispatch.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.GwtEvent;
import com.zaldarex.server.container.shared.datamodel.User;

public class UserSetEvent extends GwtEvent<UserSetHandler> {
    public static final Type<UserSetHandler> TYPE = new Type<UserSetHandler>();
    private final User user;

    public UserSetEvent(User user) {
        this.user = user;
    }

    @Override
    public Type<UserSetHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(UserSetHandler handler) {
        // The handler reads the carried user back with getUser.
        handler.userSet(this);
    }

    public User getUser() {
        return user;
    }
}
