/*
 * Generated from the EMF model agent (src/main/resources/model/agent.ecore).
 */
package com.zaldarex.vie.comms1.agent;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>SystemStats</b></em>'.
 */
public interface SystemStats extends EObject {

	String getArchitecture();

	void setArchitecture(String value);

	String getOsName();

	void setOsName(String value);

	String getOsVersion();

	void setOsVersion(String value);

	long getFreeMemory();

	void setFreeMemory(long value);

	double getLoadAverage();

	void setLoadAverage(double value);

	int getProcessors();

	void setProcessors(int value);
}
