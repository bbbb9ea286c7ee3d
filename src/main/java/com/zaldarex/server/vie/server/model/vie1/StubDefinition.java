/*
 * Declares the stub definition model object, a ProjectEntity that can be sorted against other
 * definitions. It carries text fields (uuid, name, version and project identifier), a Stub
 * reference and its owning Project. It also holds lists of instances, stub links, operation ID
 * strings and Events. The lists have no setters, so they can only be changed through the list a
 * getter returns.
 */
package com.zaldarex.server.vie.server.model.vie1;

import com.zaldarex.vie.comms.deployment1.Event;
import com.zaldarex.vie.comms.deployment1.Stub;

import org.eclipse.emf.common.util.EList;

/**
 * Its first feature, project links, comes from ProjectEntity, so its own features in Vie1Package
 * start at ID 1.
 */
public interface StubDefinition extends ProjectEntity,
		Comparable<StubDefinition> {

	public String getUuid();

	public void setUuid(String value);

	public String getName();

	public void setName(String value);

	public String getVersion();

	public void setVersion(String value);

	public Stub getStubReference();

	public void setStubReference(Stub value);

	public String getUniqueProjectIdentifier();

	public void setUniqueProjectIdentifier(String value);

	public EList<StubInstance> getInstances();

	public Project getProject();

	public void setProject(Project value);

	public EList<StubLink> getStubLinks();

	/**
	 * Operation IDs are kept as plain strings, not as references to Operation objects.
	 */
	public EList<String> getOperationIds();

	public EList<Event> getEvents();

}
