/*
 * Generated from the EMF model deployment1 (src/main/resources/model/deployment.ecore).
 */
package com.zaldarex.vie.comms.deployment1.impl;

import com.zaldarex.vie.comms.deployment1.Component;
import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Component</b></em>'.
 */
public abstract class ComponentImpl extends StubableImpl implements Component {

	/**
	 * The class is abstract, so Component objects exist only as subclass instances such as
	 * DatabaseComponentImpl, which the factory creates.
	 */
	protected ComponentImpl() {
		super();
	}

	/**
	 * Subclasses such as DatabaseComponentImpl override this with their own classifier, so
	 * reflective calls on them see the subclass rather than COMPONENT.
	 */
	@Override
	protected EClass eStaticClass() {
		return DeploymentPackage.Literals.COMPONENT;
	}

	public String getName() {
		return (String) eDynamicGet(DeploymentPackage.COMPONENT__NAME, DeploymentPackage.Literals.COMPONENT__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(DeploymentPackage.COMPONENT__NAME, DeploymentPackage.Literals.COMPONENT__NAME, newValue);
	}

	public String getUuid() {
		return (String) eDynamicGet(DeploymentPackage.COMPONENT__UUID, DeploymentPackage.Literals.COMPONENT__UUID, true, true);
	}

	public void setUuid(String newValue) {
		eDynamicSet(DeploymentPackage.COMPONENT__UUID, DeploymentPackage.Literals.COMPONENT__UUID, newValue);
	}

	/**
	 * Parent is a single reference; with resolve set to true, a proxy parent loaded from another
	 * resource is resolved before it is returned.
	 */
	public Component getParent() {
		return (Component) eDynamicGet(DeploymentPackage.COMPONENT__PARENT, DeploymentPackage.Literals.COMPONENT__PARENT, true, true);
	}

	/**
	 * Passing null clears the parent link.
	 */
	public void setParent(Component newValue) {
		eDynamicSet(DeploymentPackage.COMPONENT__PARENT, DeploymentPackage.Literals.COMPONENT__PARENT, newValue);
	}

	/**
	 * Children are changed through the returned list, which eDynamicGet creates on first read and
	 * then keeps returning, rather than through a setter.
	 */
	@SuppressWarnings("unchecked")
	public EList<Component> getChildren() {
		return (EList<Component>) eDynamicGet(DeploymentPackage.COMPONENT__CHILDREN, DeploymentPackage.Literals.COMPONENT__CHILDREN, true, true);
	}
}
