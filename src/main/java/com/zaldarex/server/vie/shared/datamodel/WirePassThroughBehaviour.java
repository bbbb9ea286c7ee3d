/*
 * Three pass-through options: discard, delay, or simulate an error.
 */
package com.zaldarex.server.vie.shared.datamodel;

public enum WirePassThroughBehaviour 
{

	DISCARD, DELAY, SIMULATE_ERROR;

}
