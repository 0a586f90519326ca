package com.hcl.test.rm.service.execution.utils;

import com.ibm.rational.test.lt.execution.stats.descriptor.definition.AggregationType;
import com.ibm.rational.test.lt.execution.stats.store.value.Value;

/**
 * Interface for reporting messages and metadata during a RMS update action.
 */
public interface IRMSMessageReporter {
	/**
	 * Report a message with optional parameters
	 * 
	 * @param isError
	 * @param message
	 * @param messageParams
	 */
	void reportMessage(boolean isError, String message, String... messageParams);

	/**
	 * Report a message along with the associated error and optional parameters
	 * 
	 * @param isError
	 * @param message
	 * @param associatedError
	 * @param messageParams
	 */
	void reportMessage(boolean isError, String message, Throwable associatedError, String... messageParams);

	/**
	 * Report metadata declaration
	 * 
	 * @param mdName
	 * @param mdDescr
	 * @param aggregationType
	 * @param declaredValue
	 */
	void reportMetadata(String mdName, String mdDescr, AggregationType aggregationType, Value declaredValue);

}
