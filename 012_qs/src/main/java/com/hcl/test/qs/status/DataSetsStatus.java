/*
 * Reuses the availability check's response and connect-error messages under task name
 * DataSetsService.
 */
package com.hcl.test.qs.status;

public class DataSetsStatus extends ServerAvailabilityStatus {
	
	@Override
	protected String getTestUri() {
		return null;
	}
	
	@Override
	protected String getTaskName() {
		return "DataSetsService";
	}
	

}
