/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.StubLink;
import com.zaldarex.server.vie.server.model.vie1.Stubbable;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An implementation of the model object '<em><b>Stubbable</b></em>'.
 */
public abstract class StubbableImpl extends MinimalEObjectImpl.Container implements Stubbable {

	/**
	 * Abstract class, so this constructor runs only from ComponentImpl, OperationImpl or another
	 * subclass.
	 */
	protected StubbableImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return Vie1Package.Literals.STUBBABLE;
	}

	/**
	 * Zero static features; subclasses that do not override this inherit the 0, as ComponentImpl
	 * and OperationImpl do.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return 0;
	}

	/**
	 * Live list of stub links; ComponentImpl and OperationImpl inherit this method as is, since
	 * Stubbable is their Java superclass and needs no feature ID mapping.
	 */
	@SuppressWarnings("unchecked")
	public EList<StubLink> getStubLinks() {
		return (EList<StubLink>) eDynamicGet(Vie1Package.STUBBABLE__STUB_LINKS, Vie1Package.Literals.STUBBABLE__STUB_LINKS, true, true);
	}
}
