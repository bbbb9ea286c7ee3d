/*
 * Wraps the instances of a definition and, like Instance, extends InstanceOrInstances, so either
 * can be returned where that type is expected.
 */
package com.zaldarex.server.vie.server.rest.stubs;

import java.util.ArrayList;
import java.util.List;

/**
 * The running instances of a stub definition.
 */
public class Instances extends InstanceOrInstances {

	/**
	 * Starts empty, so addInstance works without a prior setInstances.
	 */
	private List<Instance> instances = new ArrayList<Instance>();

	public void addInstance(final Instance instance) {
		this.instances.add(instance);
	}

	public List<Instance> getInstances() {
		return instances;
	}

	public void setInstances(final List<Instance> instances) {
		this.instances = instances;
	}
}
