/*
 * Enumerates the asset kinds the results registry code uses.
 */
package com.hcl.test.qs.resultsregistry;

public enum AssetType {
	NONE, SINGLE, COMPOUND, VUSCHEDULE, RATESCHEDULE, APISUITE, AFTSUITE, DATASET, PROPERTIES, APIENVIRONMENT, FOLDER, APISTUB, UI, APITEST, PERF
}
