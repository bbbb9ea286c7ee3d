package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Defines how response times are distributed over the range specified. 
 *
 */
public enum ResponseDistribution  implements IsSerializable
{
	/**
	 * All calls are imparted the same service time to process the transaction. The service time is determined based on the configured average response time only.
	 */
	FIXED,
	/**
	 * Calls to the stub are given a random response time. Each call is independent and may use its own response time, however the entirety of responses will follow a uniform distribution between configurable minimum and maximum response times.
	 */
	UNIFORM,
	/**
	 * Calls to the stub are given a random response time. Each call is independent and may use its own response time, however the entirety of responses will follow a gaussian (bell curve) distribution around the mean response time value. A configurable deviation defines how spread the curve is around the mean value.
	 */
	GAUSSIAN,
	/**
	 * Calls to the stub are answered without delay.
	 */
	NO_DELAY,
	/**
	 * The response time published with the stub is used.
	 */
	AS_PUBLISHED
	
	

}
