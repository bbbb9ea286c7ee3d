package com.zaldarex.vie.comms1.agent;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The capability strings agents report in their status, and the sets the server asks for.
 */
public final class Capabilities {

	/** Running virtualisation stubs. */
	public static final String VIE = "com.ibm.rational.rit.capabilities.vie";

	/** Starting dedicated engines (an engine per deployment, with its own JVM options). */
	public static final String VIE_DEDICATED_ENGINES = "com.ibm.rational.rit.capabilities.vie.dedicatedEngines";

	/** No requirement: every agent has all of these. */
	public static final Set<String> ANY = Collections.emptySet();

	/** What an agent that reports no capabilities is taken to have. */
	public static final Set<String> CORE = Collections.singleton(VIE);

	/** What an agent needs to run stubs. */
	public static final Set<String> RUN_STUBS = Collections.singleton(VIE);

	/** Every capability known here. */
	public static final Set<String> ALL = Collections
			.unmodifiableSet(new LinkedHashSet<String>(java.util.Arrays.asList(VIE, VIE_DEDICATED_ENGINES)));

	private Capabilities() {
	}
}
