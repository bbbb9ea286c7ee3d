/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.Behaviour;
import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.deployment1.EnvironmentTask;
import com.zaldarex.vie.comms.deployment1.Event;
import com.zaldarex.vie.comms.deployment1.Property;
import com.zaldarex.vie.comms.deployment1.Stub;
import com.zaldarex.vie.comms.deployment1.Tag;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Stub</b></em>'.
 */
public class StubImpl extends MinimalEObjectImpl.Container implements Stub {

	/**
	 * Every feature starts unset: string getters return null, and the lists appear on their first
	 * read.
	 */
	protected StubImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Links this object to STUB in the package metadata, which eGet and eSet use to find the
		// features below.
		return DeploymentPackage.Literals.STUB;
	}

	@Override
	protected int eStaticFeatureCount() {
		// No feature lives in a Java field; each STUB__ feature ID is used directly as the index
		// into the dynamic settings array.
		return 0;
	}

	public String getUuid() {
		// The identifier is a plain string; nothing here generates or checks it.
		return (String) eDynamicGet(DeploymentPackage.STUB__UUID, DeploymentPackage.Literals.STUB__UUID, true, true);
	}

	public void setUuid(String newValue) {
		// Stores the value and notifies attached adapters; null clears it.
		eDynamicSet(DeploymentPackage.STUB__UUID, DeploymentPackage.Literals.STUB__UUID, newValue);
	}

	public String getName() {
		return (String) eDynamicGet(DeploymentPackage.STUB__NAME, DeploymentPackage.Literals.STUB__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(DeploymentPackage.STUB__NAME, DeploymentPackage.Literals.STUB__NAME, newValue);
	}

	public String getDescription() {
		return (String) eDynamicGet(DeploymentPackage.STUB__DESCRIPTION, DeploymentPackage.Literals.STUB__DESCRIPTION, true, true);
	}

	public void setDescription(String newValue) {
		eDynamicSet(DeploymentPackage.STUB__DESCRIPTION, DeploymentPackage.Literals.STUB__DESCRIPTION, newValue);
	}

	public String getExternalId() {
		// Kept apart from uuid, so the two identifiers can differ and neither is derived from the
		// other.
		return (String) eDynamicGet(DeploymentPackage.STUB__EXTERNAL_ID, DeploymentPackage.Literals.STUB__EXTERNAL_ID, true, true);
	}

	public void setExternalId(String newValue) {
		eDynamicSet(DeploymentPackage.STUB__EXTERNAL_ID, DeploymentPackage.Literals.STUB__EXTERNAL_ID, newValue);
	}

	public long getCreated() {
		// The cast unboxes a Long, so a null in this slot throws NullPointerException instead of
		// giving 0.
		return (Long) eDynamicGet(DeploymentPackage.STUB__CREATED, DeploymentPackage.Literals.STUB__CREATED, true, true);
	}

	public void setCreated(long newValue) {
		// Autoboxed to Long for storage; created, updated and published are independent and no
		// ordering between them is checked.
		eDynamicSet(DeploymentPackage.STUB__CREATED, DeploymentPackage.Literals.STUB__CREATED, newValue);
	}

	public long getUpdated() {
		return (Long) eDynamicGet(DeploymentPackage.STUB__UPDATED, DeploymentPackage.Literals.STUB__UPDATED, true, true);
	}

	public void setUpdated(long newValue) {
		eDynamicSet(DeploymentPackage.STUB__UPDATED, DeploymentPackage.Literals.STUB__UPDATED, newValue);
	}

	public long getPublished() {
		return (Long) eDynamicGet(DeploymentPackage.STUB__PUBLISHED, DeploymentPackage.Literals.STUB__PUBLISHED, true, true);
	}

	public void setPublished(long newValue) {
		eDynamicSet(DeploymentPackage.STUB__PUBLISHED, DeploymentPackage.Literals.STUB__PUBLISHED, newValue);
	}

	public String getCreatedBy() {
		// The by-fields are free strings set separately from their matching timestamps, so
		// updating one does not update the other.
		return (String) eDynamicGet(DeploymentPackage.STUB__CREATED_BY, DeploymentPackage.Literals.STUB__CREATED_BY, true, true);
	}

	public void setCreatedBy(String newValue) {
		eDynamicSet(DeploymentPackage.STUB__CREATED_BY, DeploymentPackage.Literals.STUB__CREATED_BY, newValue);
	}

	public String getUpdatedBy() {
		return (String) eDynamicGet(DeploymentPackage.STUB__UPDATED_BY, DeploymentPackage.Literals.STUB__UPDATED_BY, true, true);
	}

	public void setUpdatedBy(String newValue) {
		eDynamicSet(DeploymentPackage.STUB__UPDATED_BY, DeploymentPackage.Literals.STUB__UPDATED_BY, newValue);
	}

	public String getPublishedBy() {
		return (String) eDynamicGet(DeploymentPackage.STUB__PUBLISHED_BY, DeploymentPackage.Literals.STUB__PUBLISHED_BY, true, true);
	}

	public void setPublishedBy(String newValue) {
		eDynamicSet(DeploymentPackage.STUB__PUBLISHED_BY, DeploymentPackage.Literals.STUB__PUBLISHED_BY, newValue);
	}

	@SuppressWarnings("unchecked")
	public EList<String> getOperationIds() {
		// A list of strings rather than Operation objects; it is live and has no setter, so ids
		// are added or removed on it directly.
		return (EList<String>) eDynamicGet(DeploymentPackage.STUB__OPERATION_IDS, DeploymentPackage.Literals.STUB__OPERATION_IDS, true, true);
	}

	@SuppressWarnings("unchecked")
	public EList<Tag> getInputTags() {
		// Holds Tag objects, each with a name and value; the list is live and edited in place.
		return (EList<Tag>) eDynamicGet(DeploymentPackage.STUB__INPUT_TAGS, DeploymentPackage.Literals.STUB__INPUT_TAGS, true, true);
	}

	@SuppressWarnings("unchecked")
	public EList<Property> getProperties() {
		// Holds Property name and value pairs; like every list getter here, it has no matching
		// setter.
		return (EList<Property>) eDynamicGet(DeploymentPackage.STUB__PROPERTIES, DeploymentPackage.Literals.STUB__PROPERTIES, true, true);
	}

	@SuppressWarnings("unchecked")
	public EList<Behaviour> getBehaviours() {
		// Returns the live list of Behaviour objects; callers add or remove behaviours on it
		// directly.
		return (EList<Behaviour>) eDynamicGet(DeploymentPackage.STUB__BEHAVIOURS, DeploymentPackage.Literals.STUB__BEHAVIOURS, true, true);
	}

	@SuppressWarnings("unchecked")
	public EList<EnvironmentTask> getEnvironmentTasks() {
		// Same live-list contract as the other collections on this stub.
		return (EList<EnvironmentTask>) eDynamicGet(DeploymentPackage.STUB__ENVIRONMENT_TASKS, DeploymentPackage.Literals.STUB__ENVIRONMENT_TASKS, true, true);
	}

	@SuppressWarnings("unchecked")
	public EList<Event> getEvents() {
		// Events are likewise edited through the returned list, created on its first read.
		return (EList<Event>) eDynamicGet(DeploymentPackage.STUB__EVENTS, DeploymentPackage.Literals.STUB__EVENTS, true, true);
	}
}
