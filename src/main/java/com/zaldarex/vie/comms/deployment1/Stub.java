/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Stub</b></em>'.
 */
public interface Stub extends EObject {

	/**
	 * The accessors follow the STUB feature IDs in DeploymentPackage: attributes 0 to 10, then
	 * references 11 to 15.
	 */
	String getUuid();

	void setUuid(String value);

	String getName();

	void setName(String value);

	String getDescription();

	void setDescription(String value);

	String getExternalId();

	void setExternalId(String value);

	/**
	 * Created, Updated and Published are primitive longs, so they read as numbers and never as
	 * null.
	 */
	long getCreated();

	void setCreated(long value);

	long getUpdated();

	void setUpdated(long value);

	long getPublished();

	void setPublished(long value);

	String getCreatedBy();

	void setCreatedBy(String value);

	String getUpdatedBy();

	void setUpdatedBy(String value);

	String getPublishedBy();

	void setPublishedBy(String value);

	/**
	 * Operation IDs are a list of plain strings held as an attribute, not references to Operation
	 * objects.
	 */
	EList<String> getOperationIds();

	EList<Tag> getInputTags();

	EList<Property> getProperties();

	EList<Behaviour> getBehaviours();

	EList<EnvironmentTask> getEnvironmentTasks();

	EList<Event> getEvents();
}
