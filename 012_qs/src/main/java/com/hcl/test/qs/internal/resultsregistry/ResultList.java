/*
 * Holds the published results decoded from a Results payload, each element a PublishedResult read
 * through IPublishedResult.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.util.List;

/**
 * Internal Object for deserializing.
 */
@SerializableType("Results")
public class ResultList {
    @Attribute
    public List<PublishedResult> results;

}
