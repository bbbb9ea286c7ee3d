/*
 * Checks looking up a role by its id, and the user's checks on roles and on environment locks.
 */
package com.zaldarex.server.container.shared.datamodel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class UserTest {

	@Test
	void rolesAreReadBackFromTheirIdsAndUnknownIdsGiveNull() {
		assertSame(Role.SERVER_ADMIN, Role.fromString(Role.SERVER_ADMIN.getId()));
		// An id that matches no role gives null, not an exception.
		assertNull(Role.fromString("nobody"));
		assertTrue(new User("bob", Collections.singleton(Role.USER)).hasRole(Role.USER.getId()));
		assertTrue(User.DEFAULT_USER.getRoles().isEmpty());
	}

	@Test
	void environmentLockBelongsToItsHolderOnly() {
		final User bob = new User("bob", null);
		final EnvironmentDetails lockedByAlice = new EnvironmentDetails("env", new EnvironmentLock("alice", 1L, 2L, "r"));
		// The lock names alice as its holder, so for bob it is held by another user and not by
		// him. An environment with no lock is held by neither.
		assertTrue(bob.isEnvironmentLockedByOtherUser(lockedByAlice));
		assertFalse(bob.isEnvironmentLockedByCurrentUser(lockedByAlice));
		assertFalse(bob.isEnvironmentLockedByOtherUser(new EnvironmentDetails("env")));
	}
}
