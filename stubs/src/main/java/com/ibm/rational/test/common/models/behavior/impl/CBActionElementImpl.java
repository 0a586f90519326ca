/*
 * Stand-in for the host workbench's base model element implementation: the five shared features
 * (disabledCount, transformId, alwaysLog, CBRequirementTarget, CBErrors) of options and blocks.
 */
package com.ibm.rational.test.common.models.behavior.impl;

import com.ibm.rational.test.common.models.behavior.BehaviorPackage;
import com.ibm.rational.test.common.models.behavior.CBActionElement;
import com.ibm.rational.test.common.models.behavior.requirements.CBRequirementTarget;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Keeps each feature whose id is below the feature count in one array slot, where null means the
 * default. eGet returns the slot, or the feature's default when the slot is null, and creates the
 * requirement target on first read. eSet notifies listeners, and eUnset stores null, so eIsSet
 * turns false.
 */
public abstract class CBActionElementImpl extends CBActionElement {
	/** The values of the five shared features, null while a feature holds its default. */
	private final Object[] values = new Object[BehaviorPackage.CB_ACTION_ELEMENT_FEATURE_COUNT];

	@Override
	protected EClass eStaticClass() {
		return BehaviorPackage.eINSTANCE.getCBActionElement();
	}

	public CBRequirementTarget getCBRequirementTarget() {
		if (values[BehaviorPackage.CB_ACTION_ELEMENT__CB_REQUIREMENT_TARGET] == null) {
			values[BehaviorPackage.CB_ACTION_ELEMENT__CB_REQUIREMENT_TARGET] = new CBRequirementTarget();
		}
		return (CBRequirementTarget) values[BehaviorPackage.CB_ACTION_ELEMENT__CB_REQUIREMENT_TARGET];
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		if (featureID == BehaviorPackage.CB_ACTION_ELEMENT__CB_REQUIREMENT_TARGET) {
			return getCBRequirementTarget();
		}
		if (featureID < BehaviorPackage.CB_ACTION_ELEMENT_FEATURE_COUNT) {
			return values[featureID] != null ? values[featureID]
					: eClass().getEStructuralFeature(featureID).getDefaultValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		if (featureID < BehaviorPackage.CB_ACTION_ELEMENT_FEATURE_COUNT) {
			Object oldValue = values[featureID];
			values[featureID] = newValue;
			if (eNotificationRequired()) {
				eNotify(new ENotificationImpl(this, Notification.SET, featureID, oldValue, newValue));
			}
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		if (featureID < BehaviorPackage.CB_ACTION_ELEMENT_FEATURE_COUNT) {
			eSet(featureID, null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		if (featureID < BehaviorPackage.CB_ACTION_ELEMENT_FEATURE_COUNT) {
			return values[featureID] != null;
		}
		return super.eIsSet(featureID);
	}
}
