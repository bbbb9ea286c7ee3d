/*
 * GWT event announcing that a user profile has been set, routed to UserProfileSetHandler instances
 * registered under the static TYPE key.
 */
package com.zaldarex.server.container.client.event;

import com.google.gwt.event.shared.GwtEvent;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;

/*
•	UserProfileSetHandler - a GwtEvent Handler interface defining the one method userProfileSet.
•	UserProfileSetEvent - a GwtEvent, with the UserProfile set
 */

public class UserProfileSetEvent extends GwtEvent<UserProfileSetHandler> {
    /**
     * Registration and firing must use this same instance, because a separately created Type would
     * match no registered handlers.
     */
    public static final Type<UserProfileSetHandler> TYPE = new Type<UserProfileSetHandler>();
    private final UserProfileDetails userProfile;

    public UserProfileSetEvent(UserProfileDetails userProfile) {
        this.userProfile = userProfile;
    }

    @Override
    public Type<UserProfileSetHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(UserProfileSetHandler handler) {
        // Hands over this event, so the handler fetches the profile through getUserProfile; the
        // constructor accepts any value, null included.
        handler.userProfileSet(this);
    }

    public UserProfileDetails getUserProfile() {
        return userProfile;
    }
}
