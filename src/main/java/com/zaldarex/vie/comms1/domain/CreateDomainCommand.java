/*
 * Generated from the EMF model domain (src/main/resources/model/domain.ecore).
 */
package com.zaldarex.vie.comms1.domain;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>CreateDomainCommand</b></em>'.
 */
public interface CreateDomainCommand extends EObject {

	Domain getDomain();

	void setDomain(Domain value);
}
