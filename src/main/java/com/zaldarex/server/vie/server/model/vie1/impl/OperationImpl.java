/*
 * Generated from the EMF model vie1 (src/main/resources/model/vie1.ecore).
 */
package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.Component;
import com.zaldarex.server.vie.server.model.vie1.Operation;
import com.zaldarex.server.vie.server.model.vie1.OperationType;
import com.zaldarex.server.vie.server.model.vie1.ProjectEntity;
import com.zaldarex.server.vie.server.model.vie1.ProjectLink;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Operation</b></em>'.
 */
public class OperationImpl extends StubbableImpl implements Operation {

	/**
	 * Protected, so code outside this package and its subclasses cannot create operations with
	 * new.
	 */
	protected OperationImpl() {
		super();
	}

	/**
	 * The 0 static-feature count is inherited from StubbableImpl, so every Operation feature is
	 * reached through eDynamicGet and eDynamicSet.
	 */
	@Override
	protected EClass eStaticClass() {
		return Vie1Package.Literals.OPERATION;
	}

	/**
	 * Uses Operation's own ID for projectLinks with ProjectEntity's feature object, since
	 * StubbableImpl is the Java superclass and ProjectEntity's list has to be mapped in rather
	 * than inherited.
	 */
	@SuppressWarnings("unchecked")
	public EList<ProjectLink> getProjectLinks() {
		return (EList<ProjectLink>) eDynamicGet(Vie1Package.OPERATION__PROJECT_LINKS, Vie1Package.Literals.PROJECT_ENTITY__PROJECT_LINKS, true, true);
	}

	public OperationType getType() {
		return (OperationType) eDynamicGet(Vie1Package.OPERATION__TYPE, Vie1Package.Literals.OPERATION__TYPE, true, true);
	}

	public void setType(OperationType newValue) {
		eDynamicSet(Vie1Package.OPERATION__TYPE, Vie1Package.Literals.OPERATION__TYPE, newValue);
	}

	public String getName() {
		return (String) eDynamicGet(Vie1Package.OPERATION__NAME, Vie1Package.Literals.OPERATION__NAME, true, true);
	}

	public void setName(String newValue) {
		eDynamicSet(Vie1Package.OPERATION__NAME, Vie1Package.Literals.OPERATION__NAME, newValue);
	}

	public Component getParent() {
		return (Component) eDynamicGet(Vie1Package.OPERATION__PARENT, Vie1Package.Literals.OPERATION__PARENT, true, true);
	}

	public void setParent(Component newValue) {
		eDynamicSet(Vie1Package.OPERATION__PARENT, Vie1Package.Literals.OPERATION__PARENT, newValue);
	}

	/**
	 * Needed for reflective access through the ProjectEntity type: PROJECT_ENTITY__PROJECT_LINKS
	 * maps to OPERATION__PROJECT_LINKS, other ProjectEntity IDs give -1, and Stubbable and other
	 * bases are left to the superclass.
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		if (baseClass == ProjectEntity.class) {
			switch (baseFeatureID) {
				case Vie1Package.PROJECT_ENTITY__PROJECT_LINKS: return Vie1Package.OPERATION__PROJECT_LINKS;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Reverse of the mapping above; adding a ProjectEntity feature means adding a case to both
	 * switches.
	 */
	@Override
	public int eBaseStructuralFeatureID(int derivedFeatureID, Class<?> baseClass) {
		if (baseClass == ProjectEntity.class) {
			switch (derivedFeatureID) {
				case Vie1Package.OPERATION__PROJECT_LINKS: return Vie1Package.PROJECT_ENTITY__PROJECT_LINKS;
				default: return -1;
			}
		}
		return super.eBaseStructuralFeatureID(derivedFeatureID, baseClass);
	}

	/**
	 * Case-sensitive ordering by name; a null name compares as the text "null", so "get" sorts
	 * before "null" and "put" after it, while a null other throws.
	 */
	public int compareTo(Operation other) {
		return String.valueOf(getName()).compareTo(String.valueOf(other.getName()));
	}
}
