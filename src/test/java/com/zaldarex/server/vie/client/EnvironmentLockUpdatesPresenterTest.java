/*
 * Feeds polled lock lists for the current user into EnvironmentLockUpdatesPresenter and checks the
 * unlock request states this produces. The presenter writes states into
 * EnvironmentLockUpdatesModel, which fires EnvironmentLockStatusChangeEvent on the shared
 * SimpleEventBus. The first test collects each new state from those events; the second fires a
 * UserUnlockingEnvironmentEvent between polls and reads the model directly. The order of polls and
 * events is what sets each expected state.
 */
package com.zaldarex.server.vie.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.web.bindery.event.shared.SimpleEventBus;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLock;
import com.zaldarex.server.container.shared.datamodel.EnvironmentLockDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentUnlockRequest;
import com.zaldarex.server.vie.client.datamodel.EnvironmentLockUpdatesModel;
import com.zaldarex.server.vie.client.events.EnvironmentLockStatusChangeEvent;
import com.zaldarex.server.vie.client.events.UserUnlockingEnvironmentEvent;
import com.zaldarex.server.vie.client.presenter.EnvironmentLockUpdatesPresenter;
import com.zaldarex.server.vie.client.view.IEnvironmentLockUpdatesView.UnlockRequestState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * How the polled locks of the current user become unlock request states.
 */
class EnvironmentLockUpdatesPresenterTest {

    /**
     * JUnit builds a new test object for each test by default, so every test starts with a fresh
     * bus, model and presenter.
     */
    private final SimpleEventBus eventBus = new SimpleEventBus();
    private final EnvironmentLockUpdatesModel model = new EnvironmentLockUpdatesModel(eventBus);
    /**
     * The presenter gets no second collaborator; the tests only call updateEnvironmentLocks.
     */
    private final EnvironmentLockUpdatesPresenter presenter = new EnvironmentLockUpdatesPresenter(model, null);
    private final DomainDetails domain = new DomainDetails(1L, "d");
    private final EnvironmentDetails environment = new EnvironmentDetails("e", new EnvironmentLock("me", 0L, 60000L, "tests"));

    /**
     * Each call builds a new details object with the same domain and environment. The tests look
     * states up with lock(null) after polling locks that carry a request, so they expect a lock's
     * state to be found regardless of its unlock request.
     */
    private EnvironmentLockDetails lock(final EnvironmentUnlockRequest request) {
        return new EnvironmentLockDetails(domain, environment, request);
    }

    @Test
    void aPendingRequestAsksTheOwnerAndAReleasedLockClears() {
        final List<UnlockRequestState> newStates = new ArrayList<>();
        // Records every new state in firing order, including null.
        eventBus.addHandler(EnvironmentLockStatusChangeEvent.TYPE, e -> newStates.add(e.getNewState()));

        presenter.updateEnvironmentLocks(Collections.singletonList(lock(null)));
        presenter.updateEnvironmentLocks(Collections.singletonList(lock(new EnvironmentUnlockRequest("other", 0L, 1000L, "need it"))));
        // An empty poll means the lock is gone.
        presenter.updateEnvironmentLocks(Collections.<EnvironmentLockDetails>emptyList());

        // Lock with no request, then a request from another user, then release: LOCKED_NO_REQS,
        // REQUESTING, then null.
        assertEquals(java.util.Arrays.asList(UnlockRequestState.LOCKED_NO_REQS, UnlockRequestState.REQUESTING, null), newStates);
        assertNull(model.getState(lock(null)));
    }

    @Test
    void anOwnUnlockKeepsUnlockingUntilTheLockGoes() {
        presenter.updateEnvironmentLocks(Collections.singletonList(lock(null)));
        // The user's own unlock is announced by the lock's logical identifier, not by the details
        // object.
        eventBus.fireEvent(new UserUnlockingEnvironmentEvent(lock(null).getLogicalIdentifier()));
        // Without the earlier unlocking event this poll would give REQUESTING; the test expects
        // UNLOCKING to stay.
        presenter.updateEnvironmentLocks(Collections.singletonList(lock(new EnvironmentUnlockRequest("other", 0L, 1000L, null))));

        assertEquals(UnlockRequestState.UNLOCKING, model.getState(lock(null)));
    }
}
