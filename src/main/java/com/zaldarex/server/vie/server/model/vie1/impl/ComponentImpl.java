/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.Component;
import com.zaldarex.server.vie.server.model.vie1.ComponentType;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Operation;
import com.zaldarex.server.vie.server.model.vie1.ProjectEntity;
import com.zaldarex.server.vie.server.model.vie1.ProjectLink;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Component</b></em>'.
 */
public class ComponentImpl extends StubbableImpl implements Component {

	/**
	 * Protected, so only this package and subclasses can call new on it.
	 */
	protected ComponentImpl() {
		super();
	}

	/**
	 * eStaticFeatureCount is not overridden here, so the 0 from StubbableImpl applies and every
	 * feature of this class is stored dynamically and described by the COMPONENT class metadata.
	 */
	@Override
	protected EClass eStaticClass() {
		return Vie1Package.Literals.COMPONENT;
	}

	/**
	 * The ID is Component's own number for projectLinks but the feature object is ProjectEntity's,
	 * because the list comes from ProjectEntity while the Java superclass is StubbableImpl, so
	 * ProjectEntity's code is not inherited.
	 */
	@SuppressWarnings("unchecked")
	public EList<ProjectLink> getProjectLinks() {
		return (EList<ProjectLink>) eDynamicGet(Vie1Package.COMPONENT__PROJECT_LINKS, Vie1Package.Literals.PROJECT_ENTITY__PROJECT_LINKS, true, true);
	}

	public ComponentType getType() {
		return (ComponentType) eDynamicGet(Vie1Package.COMPONENT__TYPE, Vie1Package.Literals.COMPONENT__TYPE, true, true);
	}

	public void setType(ComponentType newValue) {
		eDynamicSet(Vie1Package.COMPONENT__TYPE, Vie1Package.Literals.COMPONENT__TYPE, newValue);
	}

	public String getName() {
		return (String) eDynamicGet(Vie1Package.COMPONENT__NAME, Vie1Package.Literals.COMPONENT__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(Vie1Package.COMPONENT__NAME, Vie1Package.Literals.COMPONENT__NAME, newValue);
	}

	public Dashboard getParent() {
		return (Dashboard) eDynamicGet(Vie1Package.COMPONENT__PARENT, Vie1Package.Literals.COMPONENT__PARENT, true, true);
	}

	public void setParent(Dashboard newValue) {
		eDynamicSet(Vie1Package.COMPONENT__PARENT, Vie1Package.Literals.COMPONENT__PARENT, newValue);
	}

	/**
	 * Returns the live EList, so adding or removing operations changes the component itself.
	 */
	@SuppressWarnings("unchecked")
	public EList<Operation> getOperations() {
		return (EList<Operation>) eDynamicGet(Vie1Package.COMPONENT__OPERATIONS, Vie1Package.Literals.COMPONENT__OPERATIONS, true, true);
	}

	/**
	 * Turns a ProjectEntity feature ID into this class's numbering, needed because ProjectEntity
	 * is not the Java superclass; e.g. PROJECT_ENTITY__PROJECT_LINKS becomes
	 * COMPONENT__PROJECT_LINKS, any other ProjectEntity ID gives -1 (no such feature), and other
	 * base classes such as Stubbable go to the superclass.
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		if (baseClass == ProjectEntity.class) {
			switch (baseFeatureID) {
				case Vie1Package.PROJECT_ENTITY__PROJECT_LINKS: return Vie1Package.COMPONENT__PROJECT_LINKS;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * The reverse mapping of eDerivedStructuralFeatureID; the two switches must stay paired, or
	 * reflective access through ProjectEntity reads the wrong feature.
	 */
	@Override
	public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
		if (baseClass == ProjectEntity.class) {
			switch (derivedFeatureID) {
				case Vie1Package.COMPONENT__PROJECT_LINKS: return Vie1Package.PROJECT_ENTITY__PROJECT_LINKS;
				default: return -1;
			}
		}
		return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
	}

	/**
	 * Orders by name, case-sensitively; String.valueOf turns a null name into the text "null" so
	 * it sorts as that word instead of throwing, though a null other still throws. E.g. "api"
	 * comes before "db", and "Zeta" before "api" since capitals sort first.
	 */
	public int compareTo(Component other) {
		return String.valueOf(getName()).compareTo(String.valueOf(other.getName()));
	}
}
