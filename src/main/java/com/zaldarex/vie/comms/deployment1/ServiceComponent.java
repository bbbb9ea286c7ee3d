/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>ServiceComponent</b></em>'.
 */
public interface ServiceComponent extends Component {

	EList<Operation> getOperations();
}
