package com.hcl.test.rm.service.execution.utils;

import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMSourceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utilities for RM 
 */
public class RMSUtil {
	
	/**
	 * Map the data collectors by ids
	 * 
	 * @param dataCollectors
	 * @return the resulting map
	 */
	public static Map<String, RMDataCollectorInfo> mapDataCollectorsById(List<RMDataCollectorInfo> dataCollectors) {
		// When two collectors share an id, the later one in the list wins. A null list throws
		// NullPointerException.
		Map<String, RMDataCollectorInfo> dataCollectorsById = new HashMap<String, RMDataCollectorInfo>();
		for (RMDataCollectorInfo dataCollectorInfo : dataCollectors) {
			dataCollectorsById.put(dataCollectorInfo.getDataCollectorId(), dataCollectorInfo);
		}
		return dataCollectorsById;
	}
	
	/**
	 * Get the source location from a source info
	 * 
	 * @return the source location as expected by rpt 
	 */
	public static String getSourceLocation(RMSourceInfo sourceInfo) {
		return sourceInfo.getTitle();
	}
	
	/**
	 * Get the source agent from a source info
	 * 
	 * @return the source agent as expected by rpt 
	 */
	public static String getSourceAgent(RMSourceInfo sourceInfo) {
		// For example, collector id "abc" gives agent "RM_abc". A null id gives "RM_null".
		return "RM_" + sourceInfo.getDataCollectorId();
	}

}
