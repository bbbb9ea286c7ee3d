package com.zaldarex.server.vie.client.view.dashboard;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickHandler;
import com.zaldarex.server.container.client.widget.ImageButton;
import com.zaldarex.server.vie.client.Resources;
import com.zaldarex.server.vie.client.nls.GHMessages;

/**
 * An image button whose icon and text change depending on the state set using
 * {@link #setAsUnlockAction()}, {@link #setAsRequestUnlockAction()}, or
 * {@link #setAsLockAction()}.
 */
public class LockUnlockEnvironmentButton extends ImageButton
{
    /**
     * Created once through GWT deferred binding and shared by every button.
     */
    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    private static final Resources vieResources = GWT.create(Resources.class);

    public LockUnlockEnvironmentButton(final ClickHandler clickHandler)
    {
        // A new button starts in the lock state, with the same icon and text that setAsLockAction
        // sets.
        super(vieResources.lockIcon(), clickHandler,
                ghMessages.vieView_lockEnvironment());
    }

    /**
     * Sets the icon, tooltip and alt text for the image button to unlock.
     */
    public void setAsUnlockAction()
    {
        image.setResource(vieResources.unlockIcon());
        // Title and alt text are always set to the same string, so the tooltip and the accessible
        // text match.
        setTitle(ghMessages.vieView_unlockEnvironment());
        setAltText(ghMessages.vieView_unlockEnvironment());
    }

    /**
     * Sets the tooltip and alt text for the image button to request unlock.
     */
    public void setAsRequestUnlockAction()
    {
        // Uses the same icon as setAsUnlockAction. Only the tooltip and alt text separate the two
        // states.
        image.setResource(vieResources.unlockIcon());
        setTitle(ghMessages.vieView_requestUnlock());
        setAltText(ghMessages.vieView_requestUnlock());
    }

    public void setAsLockAction()
    {
        image.setResource(vieResources.lockIcon());
        setTitle(ghMessages.vieView_lockEnvironment());
        setAltText(ghMessages.vieView_lockEnvironment());
    }

}
