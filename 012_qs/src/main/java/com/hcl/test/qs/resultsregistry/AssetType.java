/*
 * Standardized resource types returned by IResultDetails.getTestAssetType, default null.
 */
package com.hcl.test.qs.resultsregistry;

public enum AssetType {
    NONE,
    SINGLE,
    COMPOUND,
    VUSCHEDULE,
    RATESCHEDULE,
    APISUITE,
    AFTSUITE,
    DATASET,
    PROPERTIES,
    APIENVIRONMENT,
    FOLDER;
}
