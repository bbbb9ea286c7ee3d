/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.deployment1.ProjectDetails;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>ProjectDetails</b></em>'.
 */
public class ProjectDetailsImpl extends MinimalEObjectImpl.Container implements ProjectDetails {

	/**
	 * Starts with every feature unset, so the string getters return null until a value is set.
	 */
	protected ProjectDetailsImpl() {
		super();
	}

	/**
	 * Links this object to PROJECT_DETAILS in the package metadata, which reflective access such
	 * as eGet uses to look up the features whose IDs appear below.
	 */
	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.PROJECT_DETAILS;
	}

	/**
	 * No feature is kept in a Java field, so each PROJECT_DETAILS__ feature ID indexes the dynamic
	 * settings array directly.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	public String getProjectName() {
		// Returns null while unset; the String cast throws ClassCastException if the slot holds
		// any other type.
		return (String) eDynamicGet(DeploymentPackage.PROJECT_DETAILS__PROJECT_NAME, DeploymentPackage.Literals.PROJECT_DETAILS__PROJECT_NAME, true, true);
	}

	public void setProjectName(String newValue) {
		// The value is stored as given, with no check for null, blank or duplicate names.
		eDynamicSet(DeploymentPackage.PROJECT_DETAILS__PROJECT_NAME, DeploymentPackage.Literals.PROJECT_DETAILS__PROJECT_NAME, newValue);
	}

	public String getProjectUUID() {
		// The UUID is kept as a plain string; nothing here checks its format.
		return (String) eDynamicGet(DeploymentPackage.PROJECT_DETAILS__PROJECT_UUID, DeploymentPackage.Literals.PROJECT_DETAILS__PROJECT_UUID, true, true);
	}

	public void setProjectUUID(String newValue) {
		eDynamicSet(DeploymentPackage.PROJECT_DETAILS__PROJECT_UUID, DeploymentPackage.Literals.PROJECT_DETAILS__PROJECT_UUID, newValue);
	}

	public long getPublished() {
		// The cast unboxes the stored Long into a long, so a null in this slot would throw
		// NullPointerException rather than return 0.
		return (Long) eDynamicGet(DeploymentPackage.PROJECT_DETAILS__PUBLISHED, DeploymentPackage.Literals.PROJECT_DETAILS__PUBLISHED, true, true);
	}

	public void setPublished(long newValue) {
		// The long argument is autoboxed to Long for storage, matching the cast in the getter.
		eDynamicSet(DeploymentPackage.PROJECT_DETAILS__PUBLISHED, DeploymentPackage.Literals.PROJECT_DETAILS__PUBLISHED, newValue);
	}

	public String getPublishedBy() {
		return (String) eDynamicGet(DeploymentPackage.PROJECT_DETAILS__PUBLISHED_BY, DeploymentPackage.Literals.PROJECT_DETAILS__PUBLISHED_BY, true, true);
	}

	public void setPublishedBy(String newValue) {
		eDynamicSet(DeploymentPackage.PROJECT_DETAILS__PUBLISHED_BY, DeploymentPackage.Literals.PROJECT_DETAILS__PUBLISHED_BY, newValue);
	}

	public int getVersionMajor() {
		// Same unboxing as getPublished but through Integer; major and minor are separate ints
		// with no range check, so negative numbers are stored as given.
		return (Integer) eDynamicGet(DeploymentPackage.PROJECT_DETAILS__VERSION_MAJOR, DeploymentPackage.Literals.PROJECT_DETAILS__VERSION_MAJOR, true, true);
	}

	public void setVersionMajor(int newValue) {
		eDynamicSet(DeploymentPackage.PROJECT_DETAILS__VERSION_MAJOR, DeploymentPackage.Literals.PROJECT_DETAILS__VERSION_MAJOR, newValue);
	}

	public int getVersionMinor() {
		return (Integer) eDynamicGet(DeploymentPackage.PROJECT_DETAILS__VERSION_MINOR, DeploymentPackage.Literals.PROJECT_DETAILS__VERSION_MINOR, true, true);
	}

	public void setVersionMinor(int newValue) {
		// Setting the minor number leaves the major one untouched; keeping the pair consistent is
		// up to the caller.
		eDynamicSet(DeploymentPackage.PROJECT_DETAILS__VERSION_MINOR, DeploymentPackage.Literals.PROJECT_DETAILS__VERSION_MINOR, newValue);
	}

	public String getDbDriver() {
		return (String) eDynamicGet(DeploymentPackage.PROJECT_DETAILS__DB_DRIVER, DeploymentPackage.Literals.PROJECT_DETAILS__DB_DRIVER, true, true);
	}

	public void setDbDriver(String newValue) {
		eDynamicSet(DeploymentPackage.PROJECT_DETAILS__DB_DRIVER, DeploymentPackage.Literals.PROJECT_DETAILS__DB_DRIVER, newValue);
	}

	public String getDbUrl() {
		// Returns the URL exactly as stored; no host or driver conversion happens in this class.
		return (String) eDynamicGet(DeploymentPackage.PROJECT_DETAILS__DB_URL, DeploymentPackage.Literals.PROJECT_DETAILS__DB_URL, true, true);
	}

	public void setDbUrl(String newValue) {
		eDynamicSet(DeploymentPackage.PROJECT_DETAILS__DB_URL, DeploymentPackage.Literals.PROJECT_DETAILS__DB_URL, newValue);
	}

	public String getDbUser() {
		return (String) eDynamicGet(DeploymentPackage.PROJECT_DETAILS__DB_USER, DeploymentPackage.Literals.PROJECT_DETAILS__DB_USER, true, true);
	}

	public void setDbUser(String newValue) {
		eDynamicSet(DeploymentPackage.PROJECT_DETAILS__DB_USER, DeploymentPackage.Literals.PROJECT_DETAILS__DB_USER, newValue);
	}

	public String getDbPass() {
		return (String) eDynamicGet(DeploymentPackage.PROJECT_DETAILS__DB_PASS, DeploymentPackage.Literals.PROJECT_DETAILS__DB_PASS, true, true);
	}

	public void setDbPass(String newValue) {
		// The password string is stored in the model as passed, like every other attribute here.
		eDynamicSet(DeploymentPackage.PROJECT_DETAILS__DB_PASS, DeploymentPackage.Literals.PROJECT_DETAILS__DB_PASS, newValue);
	}
}
