/*
 * An empty class whose instances hold no state and offer no methods.
 */
package com.zaldarex.server.vie.server.rest.stubs;

public class InstanceOrInstances {

}
