/*
 * Contributor kinds returned by IResultDetails.getTestAssetContributor, which defaults to null.
 */
package com.hcl.test.qs.resultsregistry;

public enum AssetContributor {
    API,
    PERF,
    UI;
}
