package com.hcl.test.rm.service.models.rmmodel.impl;

import com.hcl.test.rm.service.models.rmmodel.RMServiceOptions;
import com.hcl.test.rm.service.models.rmmodel.RMSource;
import com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode;
import com.hcl.test.rm.service.models.rmmodel.RMTags;
import com.hcl.test.rm.service.models.rmmodel.RmmodelPackage;
import com.ibm.rational.test.common.models.behavior.impl.CBOptionImpl;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>RM Options</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.impl.RMServiceOptionsImpl#isEnableResourceMonitoring <em>Enable Resource Monitoring</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.impl.RMServiceOptionsImpl#isIgnoreInvalidResources <em>Ignore Invalid Resources</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.impl.RMServiceOptionsImpl#getSelectionMode <em>Selection Mode</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.impl.RMServiceOptionsImpl#getSources <em>Sources</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.impl.RMServiceOptionsImpl#getTags <em>Tags</em>}</li>
 * </ul>
 *
 * @generated
 */
public class RMServiceOptionsImpl extends CBOptionImpl implements RMServiceOptions {
	/**
	 * The default value of the '{@link #isEnableResourceMonitoring() <em>Enable Resource Monitoring</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isEnableResourceMonitoring()
	 * @generated
	 * @ordered
	 */
	protected static final boolean ENABLE_RESOURCE_MONITORING_EDEFAULT = false;

	/**
	 * The cached value of the '{@link #isEnableResourceMonitoring() <em>Enable Resource Monitoring</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isEnableResourceMonitoring()
	 * @generated
	 * @ordered
	 */
	protected boolean enableResourceMonitoring = ENABLE_RESOURCE_MONITORING_EDEFAULT;

	/**
	 * The default value of the '{@link #isIgnoreInvalidResources() <em>Ignore Invalid Resources</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isIgnoreInvalidResources()
	 * @generated
	 * @ordered
	 */
	protected static final boolean IGNORE_INVALID_RESOURCES_EDEFAULT = true;

	/**
	 * The cached value of the '{@link #isIgnoreInvalidResources() <em>Ignore Invalid Resources</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isIgnoreInvalidResources()
	 * @generated
	 * @ordered
	 */
	protected boolean ignoreInvalidResources = IGNORE_INVALID_RESOURCES_EDEFAULT;

	/**
	 * The default value of the '{@link #getSelectionMode() <em>Selection Mode</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSelectionMode()
	 * @generated
	 * @ordered
	 */
	protected static final RMSourceSelectionMode SELECTION_MODE_EDEFAULT = RMSourceSelectionMode.LIST_OF_SOURCES;

	/**
	 * The cached value of the '{@link #getSelectionMode() <em>Selection Mode</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSelectionMode()
	 * @generated
	 * @ordered
	 */
	protected RMSourceSelectionMode selectionMode = SELECTION_MODE_EDEFAULT;

	/**
	 * The cached value of the '{@link #getSources() <em>Sources</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSources()
	 * @generated
	 * @ordered
	 */
	protected EList<RMSource> sources;

	/**
	 * The cached value of the '{@link #getTags() <em>Tags</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTags()
	 * @generated
	 * @ordered
	 */
	protected RMTags tags;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected RMServiceOptionsImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return RmmodelPackage.Literals.RM_SERVICE_OPTIONS;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isEnableResourceMonitoring() {
		return enableResourceMonitoring;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setEnableResourceMonitoring(boolean newEnableResourceMonitoring) {
		boolean oldEnableResourceMonitoring = enableResourceMonitoring;
		enableResourceMonitoring = newEnableResourceMonitoring;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, RmmodelPackage.RM_SERVICE_OPTIONS__ENABLE_RESOURCE_MONITORING, oldEnableResourceMonitoring, enableResourceMonitoring));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean isIgnoreInvalidResources() {
		return ignoreInvalidResources;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setIgnoreInvalidResources(boolean newIgnoreInvalidResources) {
		boolean oldIgnoreInvalidResources = ignoreInvalidResources;
		ignoreInvalidResources = newIgnoreInvalidResources;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, RmmodelPackage.RM_SERVICE_OPTIONS__IGNORE_INVALID_RESOURCES, oldIgnoreInvalidResources, ignoreInvalidResources));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public RMSourceSelectionMode getSelectionMode() {
		return selectionMode;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setSelectionMode(RMSourceSelectionMode newSelectionMode) {
		RMSourceSelectionMode oldSelectionMode = selectionMode;
		selectionMode = newSelectionMode == null ? SELECTION_MODE_EDEFAULT : newSelectionMode;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, RmmodelPackage.RM_SERVICE_OPTIONS__SELECTION_MODE, oldSelectionMode, selectionMode));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EList<RMSource> getSources() {
		if (sources == null) {
			sources = new EObjectContainmentEList<RMSource>(RMSource.class, this, RmmodelPackage.RM_SERVICE_OPTIONS__SOURCES);
		}
		return sources;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public RMTags getTags() {
		return tags;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetTags(RMTags newTags, NotificationChain msgs) {
		RMTags oldTags = tags;
		tags = newTags;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, RmmodelPackage.RM_SERVICE_OPTIONS__TAGS, oldTags, newTags);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setTags(RMTags newTags) {
		if (newTags != tags) {
			NotificationChain msgs = null;
			if (tags != null)
				msgs = ((InternalEObject)tags).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - RmmodelPackage.RM_SERVICE_OPTIONS__TAGS, null, msgs);
			if (newTags != null)
				msgs = ((InternalEObject)newTags).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - RmmodelPackage.RM_SERVICE_OPTIONS__TAGS, null, msgs);
			msgs = basicSetTags(newTags, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RmmodelPackage.RM_SERVICE_OPTIONS__TAGS, newTags, newTags));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case RmmodelPackage.RM_SERVICE_OPTIONS__SOURCES:
				return ((InternalEList<?>)getSources()).basicRemove(otherEnd, msgs);
			case RmmodelPackage.RM_SERVICE_OPTIONS__TAGS:
				return basicSetTags(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case RmmodelPackage.RM_SERVICE_OPTIONS__ENABLE_RESOURCE_MONITORING:
				return isEnableResourceMonitoring();
			case RmmodelPackage.RM_SERVICE_OPTIONS__IGNORE_INVALID_RESOURCES:
				return isIgnoreInvalidResources();
			case RmmodelPackage.RM_SERVICE_OPTIONS__SELECTION_MODE:
				return getSelectionMode();
			case RmmodelPackage.RM_SERVICE_OPTIONS__SOURCES:
				return getSources();
			case RmmodelPackage.RM_SERVICE_OPTIONS__TAGS:
				return getTags();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case RmmodelPackage.RM_SERVICE_OPTIONS__ENABLE_RESOURCE_MONITORING:
				setEnableResourceMonitoring((Boolean)newValue);
				return;
			case RmmodelPackage.RM_SERVICE_OPTIONS__IGNORE_INVALID_RESOURCES:
				setIgnoreInvalidResources((Boolean)newValue);
				return;
			case RmmodelPackage.RM_SERVICE_OPTIONS__SELECTION_MODE:
				setSelectionMode((RMSourceSelectionMode)newValue);
				return;
			case RmmodelPackage.RM_SERVICE_OPTIONS__SOURCES:
				getSources().clear();
				getSources().addAll((Collection<? extends RMSource>)newValue);
				return;
			case RmmodelPackage.RM_SERVICE_OPTIONS__TAGS:
				setTags((RMTags)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case RmmodelPackage.RM_SERVICE_OPTIONS__ENABLE_RESOURCE_MONITORING:
				setEnableResourceMonitoring(ENABLE_RESOURCE_MONITORING_EDEFAULT);
				return;
			case RmmodelPackage.RM_SERVICE_OPTIONS__IGNORE_INVALID_RESOURCES:
				setIgnoreInvalidResources(IGNORE_INVALID_RESOURCES_EDEFAULT);
				return;
			case RmmodelPackage.RM_SERVICE_OPTIONS__SELECTION_MODE:
				setSelectionMode(SELECTION_MODE_EDEFAULT);
				return;
			case RmmodelPackage.RM_SERVICE_OPTIONS__SOURCES:
				getSources().clear();
				return;
			case RmmodelPackage.RM_SERVICE_OPTIONS__TAGS:
				setTags((RMTags)null);
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case RmmodelPackage.RM_SERVICE_OPTIONS__ENABLE_RESOURCE_MONITORING:
				return enableResourceMonitoring != ENABLE_RESOURCE_MONITORING_EDEFAULT;
			case RmmodelPackage.RM_SERVICE_OPTIONS__IGNORE_INVALID_RESOURCES:
				return ignoreInvalidResources != IGNORE_INVALID_RESOURCES_EDEFAULT;
			case RmmodelPackage.RM_SERVICE_OPTIONS__SELECTION_MODE:
				return selectionMode != SELECTION_MODE_EDEFAULT;
			case RmmodelPackage.RM_SERVICE_OPTIONS__SOURCES:
				return sources != null && !sources.isEmpty();
			case RmmodelPackage.RM_SERVICE_OPTIONS__TAGS:
				return tags != null;
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (enableResourceMonitoring: ");
		result.append(enableResourceMonitoring);
		result.append(", ignoreInvalidResources: ");
		result.append(ignoreInvalidResources);
		result.append(", selectionMode: ");
		result.append(selectionMode);
		result.append(')');
		return result.toString();
	}

} // end of class
