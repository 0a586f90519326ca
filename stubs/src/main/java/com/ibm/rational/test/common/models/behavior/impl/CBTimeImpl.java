/*
 * Stand-in for the host workbench's time value implementation (see BehaviorPackage).
 */
package com.ibm.rational.test.common.models.behavior.impl;

import com.ibm.rational.test.common.models.behavior.BehaviorPackage;
import com.ibm.rational.test.common.models.behavior.CBTime;
import com.ibm.rational.test.common.models.behavior.CBTimeUnit;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Holds a duration and a unit, SECONDS by default, and gives milliseconds by passing the duration
 * to the unit. Setting a null unit stores SECONDS instead. eIsSet counts a feature as set only
 * when it differs from 0 or SECONDS, and eUnset restores those values.
 */
public class CBTimeImpl extends MinimalEObjectImpl.Container implements CBTime {
	private static final CBTimeUnit UNIT_EDEFAULT = CBTimeUnit.SECONDS;

	private long duration;
	private CBTimeUnit unit = UNIT_EDEFAULT;

	protected CBTimeImpl() {
	}

	@Override
	protected EClass eStaticClass() {
		return BehaviorPackage.eINSTANCE.getCBTime();
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public void setDuration(long newDuration) {
		long oldDuration = duration;
		duration = newDuration;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, BehaviorPackage.CB_TIME__DURATION, oldDuration,
					duration));
		}
	}

	@Override
	public CBTimeUnit getUnit() {
		return unit;
	}

	@Override
	public void setUnit(CBTimeUnit newUnit) {
		CBTimeUnit oldUnit = unit;
		unit = newUnit == null ? UNIT_EDEFAULT : newUnit;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, BehaviorPackage.CB_TIME__UNIT, oldUnit, unit));
		}
	}

	@Override
	public long getTimeInMilliseconds() {
		return unit.toMilliseconds(duration);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case BehaviorPackage.CB_TIME__DURATION:
			return getDuration();
		case BehaviorPackage.CB_TIME__UNIT:
			return getUnit();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case BehaviorPackage.CB_TIME__DURATION:
			setDuration((Long) newValue);
			return;
		case BehaviorPackage.CB_TIME__UNIT:
			setUnit((CBTimeUnit) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case BehaviorPackage.CB_TIME__DURATION:
			setDuration(0L);
			return;
		case BehaviorPackage.CB_TIME__UNIT:
			setUnit(UNIT_EDEFAULT);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case BehaviorPackage.CB_TIME__DURATION:
			return duration != 0L;
		case BehaviorPackage.CB_TIME__UNIT:
			return unit != UNIT_EDEFAULT;
		}
		return super.eIsSet(featureID);
	}
}
