/*
 * Keeps the model's per-lock unlock request states in step with polled lock lists and with the
 * user's own actions. updateEnvironmentLocks rewrites the states from each poll. Approve and
 * reject mark a lock as answered before sending the server action, and the unlock event marks a
 * tracked lock UNLOCKING. The poll logic keeps the submitted and UNLOCKING states, so a user's
 * action stays visible until the server's lock data changes.
 */
package com.zaldarex.server.vie.client.presenter;

import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetailsId;
import com.zaldarex.server.vie.client.datamodel.EnvironmentLockUpdatesModel;
import com.zaldarex.server.vie.client.events.UserUnlockingEnvironmentEvent;
import com.zaldarex.server.vie.client.view.IEnvironmentLockUpdatesView;
import com.zaldarex.server.vie.client.view.IEnvironmentLockUpdatesView.UnlockRequestState;
import com.zaldarex.server.vie.shared.action.RemoveEnvironmentUnlockRequestAction;
import com.zaldarex.server.vie.shared.action.RemoveEnvironmentUnlockRequestResult;
import com.zaldarex.server.vie.shared.action.UnlockEnvironmentAction;
import com.zaldarex.server.vie.shared.action.UnlockEnvironmentResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns the polled locks of the current user into unlock request states of the model, and answers
 * unlock requests of other users (approve unlocks the environment, reject removes the request).
 */
public class EnvironmentLockUpdatesPresenter implements IEnvironmentLockUpdatesView.Presenter,
        UserUnlockingEnvironmentEvent.UserUnlockingEnvironmentHandler {

    private final EnvironmentLockUpdatesModel model;
    private final IClientSessionContext clientSessionContext;

    public EnvironmentLockUpdatesPresenter(EnvironmentLockUpdatesModel model, IClientSessionContext clientSessionContext) {
        this.model = model;
        this.clientSessionContext = clientSessionContext;
        // Registers on the model's bus in the constructor, so unlock events are handled from the
        // moment the presenter exists.
        model.getEventBus().addHandler(UserUnlockingEnvironmentEvent.TYPE, this);
    }

    /**
     * Locks no longer reported, deleted or released become a null state; a lock with a pending
     * request becomes REQUESTING unless an answer to it has been submitted; others LOCKED_NO_REQS.
     * An environment being unlocked by the user keeps UNLOCKING until its lock goes.
     */
    public void updateEnvironmentLocks(List<EnvironmentLockDetails> locks) {
        // Copies the tracked ids into a new set and removes each reported lock from it, leaving
        // only the locks absent from this poll. Because it is a copy, the setState calls below do
        // not affect it.
        Set<EnvironmentLockDetailsId> gone = new HashSet<EnvironmentLockDetailsId>(model.getStates().keySet());
        for (EnvironmentLockDetails lock : locks) {
            EnvironmentLockDetailsId id = lock.getLogicalIdentifier();
            gone.remove(id);
            UnlockRequestState state = model.getState(id);
            // Checked before the saved state, so a deleted or released lock is cleared even while
            // it is UNLOCKING or answered.
            if (lock.deleted || lock.environment.lock == null) {
                if (state != null) {
                    model.setState(lock, null);
                }
            } else if (state == UnlockRequestState.UNLOCKING) {
                model.setState(lock, state);
            } else if (lock.request != null) {
                // Example: a lock with a pending request whose state was SUBMITTED_REJECTION keeps
                // that state, while one that was LOCKED_NO_REQS or null becomes REQUESTING.
                boolean answered = state == UnlockRequestState.SUBMITTED_APPROVAL || state == UnlockRequestState.SUBMITTED_REJECTION;
                model.setState(lock, answered ? state : UnlockRequestState.REQUESTING);
            } else {
                model.setState(lock, UnlockRequestState.LOCKED_NO_REQS);
            }
        }
        for (EnvironmentLockDetailsId id : new ArrayList<EnvironmentLockDetailsId>(gone)) {
            if (model.getState(id) != null) {
                model.setState(id, null);
            }
        }
    }

    @Override
    public void approveUnlockRequest(EnvironmentLockDetails lockDetails) {
        // The state is set before the action is sent, so the next poll keeps SUBMITTED_APPROVAL
        // while the request is still reported, rather than showing REQUESTING again.
        model.setState(lockDetails, UnlockRequestState.SUBMITTED_APPROVAL);
        clientSessionContext.getDispatcher().execute(new UnlockEnvironmentAction(lockDetails.domain, lockDetails.environment),
                new DefaultAsyncCallback<UnlockEnvironmentResult>() {
                    // The result is not used; the state changes again only through later calls
                    // such as updateEnvironmentLocks.
                    @Override
                    public void onSuccess(UnlockEnvironmentResult result) {
                    }
                });
    }

    @Override
    public void rejectUnlockRequest(EnvironmentLockDetails lockDetails) {
        model.setState(lockDetails, UnlockRequestState.SUBMITTED_REJECTION);
        clientSessionContext.getDispatcher().execute(new RemoveEnvironmentUnlockRequestAction(lockDetails.domain, lockDetails.environment),
                new DefaultAsyncCallback<RemoveEnvironmentUnlockRequestResult>() {
                    @Override
                    public void onSuccess(RemoveEnvironmentUnlockRequestResult result) {
                    }
                });
    }

    @Override
    public void userUnlockingEnvironment(UserUnlockingEnvironmentEvent event) {
        // A lock with no state in the model is ignored, so only locks the model already tracks
        // become UNLOCKING.
        if (model.getState(event.getEnvironmentLockId()) != null) {
            model.setState(event.getEnvironmentLockId(), UnlockRequestState.UNLOCKING);
        }
    }
}
