package com.hcl.test.rm.service.models.rmmodel.impl;

import com.hcl.test.rm.service.models.rmmodel.RMSource;
import com.hcl.test.rm.service.models.rmmodel.RmmodelPackage;
import com.ibm.rational.test.common.models.behavior.BehaviorFactory;
import com.ibm.rational.test.common.models.behavior.CBTime;
import com.ibm.rational.test.common.models.behavior.CBTimeUnit;
import com.ibm.rational.test.common.models.behavior.impl.CBBlockImpl;

import java.lang.reflect.InvocationTargetException;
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
 * An implementation of the model object '<em><b>RM Source</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.impl.RMSourceImpl#getSourceId <em>Source Id</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.impl.RMSourceImpl#getTitle <em>Title</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.impl.RMSourceImpl#getDataCollectorTitle <em>Data Collector Title</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.impl.RMSourceImpl#getTimes <em>Times</em>}</li>
 * </ul>
 *
 * @generated
 */
public class RMSourceImpl extends CBBlockImpl implements RMSource {
	/**
	 * The default value of the '{@link #getSourceId() <em>Source Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSourceId()
	 * @generated
	 * @ordered
	 */
	protected static final String SOURCE_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSourceId() <em>Source Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSourceId()
	 * @generated
	 * @ordered
	 */
	protected String sourceId = SOURCE_ID_EDEFAULT;

	/**
	 * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTitle()
	 * @generated
	 * @ordered
	 */
	protected static final String TITLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTitle()
	 * @generated
	 * @ordered
	 */
	protected String title = TITLE_EDEFAULT;

	/**
	 * The default value of the '{@link #getDataCollectorTitle() <em>Data Collector Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDataCollectorTitle()
	 * @generated
	 * @ordered
	 */
	protected static final String DATA_COLLECTOR_TITLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDataCollectorTitle() <em>Data Collector Title</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDataCollectorTitle()
	 * @generated
	 * @ordered
	 */
	protected String dataCollectorTitle = DATA_COLLECTOR_TITLE_EDEFAULT;

	/**
	 * The cached value of the '{@link #getTimes() <em>Times</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTimes()
	 * @generated
	 * @ordered
	 */
	protected EList<CBTime> times;

	// Positions of the timeout and the polling interval in the times list
	private int TIMEOUT_TIME = 0;
	private int POLLING_TIME = 1;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected RMSourceImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return RmmodelPackage.Literals.RM_SOURCE;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getSourceId() {
		return sourceId;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setSourceId(String newSourceId) {
		String oldSourceId = sourceId;
		sourceId = newSourceId;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, RmmodelPackage.RM_SOURCE__SOURCE_ID, oldSourceId, sourceId));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setTitle(String newTitle) {
		String oldTitle = title;
		title = newTitle;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, RmmodelPackage.RM_SOURCE__TITLE, oldTitle, title));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String getDataCollectorTitle() {
		return dataCollectorTitle;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void setDataCollectorTitle(String newDataCollectorTitle) {
		String oldDataCollectorTitle = dataCollectorTitle;
		dataCollectorTitle = newDataCollectorTitle;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, RmmodelPackage.RM_SOURCE__DATA_COLLECTOR_TITLE, oldDataCollectorTitle, dataCollectorTitle));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public CBTime getPollingInterval() {
		checkTimeMap();
		return times.get(POLLING_TIME);	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public CBTime getTimeout() {
		checkTimeMap();
		return times.get(TIMEOUT_TIME);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public EList<CBTime> getTimes() {
		if (times == null) {
			times = new EObjectContainmentEList<CBTime>(CBTime.class, this, RmmodelPackage.RM_SOURCE__TIMES);
		}
		return times;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case RmmodelPackage.RM_SOURCE__TIMES:
				return ((InternalEList<?>)getTimes()).basicRemove(otherEnd, msgs);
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
			case RmmodelPackage.RM_SOURCE__SOURCE_ID:
				return getSourceId();
			case RmmodelPackage.RM_SOURCE__TITLE:
				return getTitle();
			case RmmodelPackage.RM_SOURCE__DATA_COLLECTOR_TITLE:
				return getDataCollectorTitle();
			case RmmodelPackage.RM_SOURCE__TIMES:
				return getTimes();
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
			case RmmodelPackage.RM_SOURCE__SOURCE_ID:
				setSourceId((String)newValue);
				return;
			case RmmodelPackage.RM_SOURCE__TITLE:
				setTitle((String)newValue);
				return;
			case RmmodelPackage.RM_SOURCE__DATA_COLLECTOR_TITLE:
				setDataCollectorTitle((String)newValue);
				return;
			case RmmodelPackage.RM_SOURCE__TIMES:
				getTimes().clear();
				getTimes().addAll((Collection<? extends CBTime>)newValue);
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
			case RmmodelPackage.RM_SOURCE__SOURCE_ID:
				setSourceId(SOURCE_ID_EDEFAULT);
				return;
			case RmmodelPackage.RM_SOURCE__TITLE:
				setTitle(TITLE_EDEFAULT);
				return;
			case RmmodelPackage.RM_SOURCE__DATA_COLLECTOR_TITLE:
				setDataCollectorTitle(DATA_COLLECTOR_TITLE_EDEFAULT);
				return;
			case RmmodelPackage.RM_SOURCE__TIMES:
				getTimes().clear();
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
			case RmmodelPackage.RM_SOURCE__SOURCE_ID:
				return SOURCE_ID_EDEFAULT == null ? sourceId != null : !SOURCE_ID_EDEFAULT.equals(sourceId);
			case RmmodelPackage.RM_SOURCE__TITLE:
				return TITLE_EDEFAULT == null ? title != null : !TITLE_EDEFAULT.equals(title);
			case RmmodelPackage.RM_SOURCE__DATA_COLLECTOR_TITLE:
				return DATA_COLLECTOR_TITLE_EDEFAULT == null ? dataCollectorTitle != null : !DATA_COLLECTOR_TITLE_EDEFAULT.equals(dataCollectorTitle);
			case RmmodelPackage.RM_SOURCE__TIMES:
				return times != null && !times.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eInvoke(int operationID, EList<?> arguments) throws InvocationTargetException {
		switch (operationID) {
			case RmmodelPackage.RM_SOURCE___GET_TIMEOUT:
				return getTimeout();
			case RmmodelPackage.RM_SOURCE___GET_POLLING_INTERVAL:
				return getPollingInterval();
		}
		return super.eInvoke(operationID, arguments);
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
		result.append(" (sourceId: ");
		result.append(sourceId);
		result.append(", title: ");
		result.append(title);
		result.append(", dataCollectorTitle: ");
		result.append(dataCollectorTitle);
		result.append(')');
		return result.toString();
	}

	// Creates the timeout and polling interval entries (0 seconds) when the list is empty
	protected void checkTimeMap() {
		if( getTimes().size()==0 ) {
			CBTime time = BehaviorFactory.eINSTANCE.createCBTime();
			time.setUnit(CBTimeUnit.SECONDS);
			time.setDuration((long) 0);
			times.add(time);
			time = BehaviorFactory.eINSTANCE.createCBTime();
			time.setUnit(CBTimeUnit.SECONDS);
			time.setDuration((long) 0);
			times.add(time);
		}
	}
} // end of class
