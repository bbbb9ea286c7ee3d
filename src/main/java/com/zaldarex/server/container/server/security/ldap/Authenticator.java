/*
 * Contract for password login returning acceptance and roles, user-existence checks, and closing.
 */
package com.zaldarex.server.container.server.security.ldap;

import com.zaldarex.server.container.shared.tuple.Pair;

import java.util.Set;

public interface Authenticator {

	Pair<Boolean, Set<String>> login(String user, String password);

	boolean userExists(String user);

	void close();

}
