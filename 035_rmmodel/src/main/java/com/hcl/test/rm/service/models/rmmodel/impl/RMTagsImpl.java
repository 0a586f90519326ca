package com.hcl.test.rm.service.models.rmmodel.impl;

import com.hcl.test.rm.service.models.rmmodel.RMTags;
import com.hcl.test.rm.service.models.rmmodel.RmmodelPackage;
import com.ibm.rational.test.common.models.behavior.BehaviorFactory;
import com.ibm.rational.test.common.models.behavior.CBTime;
import com.ibm.rational.test.common.models.behavior.CBTimeUnit;
import com.ibm.rational.test.common.models.behavior.impl.CBBlockImpl;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringJoiner;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>RM Tags</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 *   <ul>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.impl.RMTagsImpl#getTags <em>Tags</em>}</li>
 *   <li>{@link com.hcl.test.rm.service.models.rmmodel.impl.RMTagsImpl#getTimes <em>Times</em>}</li>
 *   </ul>
 * </p>
 *
 * @generated
 */
public class RMTagsImpl extends CBBlockImpl implements RMTags {
	private static final String RAW_TAGS = "rawTags";

	/**
	 * The cached value of the '{@link #getTags() <em>Tags</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTags()
	 * @generated
	 * @ordered
	 */
	protected EList<String> tags;

	/**
	 * The cached value of the '{@link #getTimes() <em>Times</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTimes()
	 * @generated
	 * @ordered
	 */
	protected EList<CBTime> times;

	private int POLLING_TIME = 0;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected RMTagsImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return RmmodelPackage.Literals.RM_TAGS;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public CBTime getPollingInterval() {
		checkTimeMap();
		return times.get(POLLING_TIME);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public EList<CBTime> getTimes() {
		if (times == null) {
			times = new EObjectContainmentEList<CBTime>(CBTime.class, this, 6);
		}
		return times;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public EList<String> getTags() {
		if (tags == null) {
			// Tags are mirrored into the raw tags property, joined by " , " with commas inside a tag doubled.
			tags = new EDataTypeUniqueEList<String>(String.class, this, RmmodelPackage.RM_TAGS__TAGS) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean add(String tag) {
					boolean ret = super.add(tag);
					updateRawTags();
					return ret;
				}

				@Override
				public void add(int index, String tag) {
					super.add(index, tag);
					updateRawTags();
				}

				@Override
				public boolean remove(Object tag) {
					boolean ret = super.remove(tag);
					updateRawTags();
					return ret;
				}

				@Override
				public boolean removeAll(Collection<?> collection) {
					boolean ret = super.removeAll(collection);
					updateRawTags();
					return ret;
				}

				@Override
				public void clear() {
					super.clear();
					updateRawTags();
				}

				private void updateRawTags() {
					StringJoiner stringJoiner = new StringJoiner(" , ");
					Iterator<String> elementsIterator = iterator();
					while (elementsIterator.hasNext()) {
						stringJoiner.add(elementsIterator.next().replace(",", ",,"));
					}
					setProperty(RAW_TAGS, stringJoiner.toString());
				}
			};

			if (getAction().getActionProperties().getPropertyByName(RAW_TAGS) != null) {
				String rawTags = getStringProperty(RAW_TAGS);
				Set<String> decodedTags = new LinkedHashSet<>();
				// Split on single commas only; doubled commas belong to the tag itself.
				for (final String item : rawTags.split("(?<!,),(?!,)")) {
					final String trimmedItem = item.trim();
					if (trimmedItem.length() > 0) {
						decodedTags.add(trimmedItem.replace(",,", ","));
					}
				}
				tags.addAll(decodedTags);
			}
		}

		return tags;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case 6:
			return ((InternalEList<?>) getTimes()).basicRemove(otherEnd, msgs);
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
		case 5:
			return getTags();
		case 6:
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
		case 5:
			getTags().clear();
			for (String tag : (Collection<? extends String>) newValue) {
				getTags().add(tag);
			}
			return;
		case 6:
			getTimes().clear();
			getTimes().addAll((Collection<? extends CBTime>) newValue);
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
		case 5:
			getTags().clear();
			return;
		case 6:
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
		case 5:
			return tags != null && !tags.isEmpty();
		case 6:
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
		case 0:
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
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (tags: ");
		result.append(tags);
		result.append(')');
		return result.toString();
	}

	/**
	 * Fills an empty times list with two zero-second entries.
	 *
	 * @generated NOT
	 */
	protected void checkTimeMap() {
		if (getTimes().size() == 0) {
			CBTime time = BehaviorFactory.eINSTANCE.createCBTime();
			time.setUnit(CBTimeUnit.SECONDS);
			time.setDuration(0);
			times.add(time);

			time = BehaviorFactory.eINSTANCE.createCBTime();
			time.setUnit(CBTimeUnit.SECONDS);
			time.setDuration(0);
			times.add(time);
		}
	}

} // RMTagsImpl
