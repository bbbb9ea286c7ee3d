/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1;


/**
 * A representation of the model object '<em><b>DatabaseComponent</b></em>'.
 */
public interface DatabaseComponent extends Component {

}
