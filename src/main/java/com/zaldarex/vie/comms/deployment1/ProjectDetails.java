/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>ProjectDetails</b></em>'.
 */
public interface ProjectDetails extends EObject {

	/**
	 * The accessors follow the PROJECT_DETAILS feature IDs 0 to 9 in DeploymentPackage, from
	 * ProjectName through DbPass.
	 */
	String getProjectName();

	void setProjectName(String value);

	String getProjectUUID();

	void setProjectUUID(String value);

	/**
	 * Published is a primitive long and the versions below are ints, so unlike the String
	 * attributes they never return null.
	 */
	long getPublished();

	void setPublished(long value);

	String getPublishedBy();

	void setPublishedBy(String value);

	int getVersionMajor();

	void setVersionMajor(int value);

	int getVersionMinor();

	void setVersionMinor(int value);

	String getDbDriver();

	void setDbDriver(String value);

	String getDbUrl();

	void setDbUrl(String value);

	String getDbUser();

	void setDbUser(String value);

	String getDbPass();

	void setDbPass(String value);
}
