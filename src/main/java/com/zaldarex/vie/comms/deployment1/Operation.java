/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;


/**
 * A representation of the model object '<em><b>Operation</b></em>'.
 */
public interface Operation extends Stubable {

	String getName();

	void setName(String value);

	String getUuid();

	void setUuid(String value);
}
