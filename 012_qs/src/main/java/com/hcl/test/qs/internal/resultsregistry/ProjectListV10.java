/*
 * Holds the list of published projects decoded from a Projects payload.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.util.List;

/**
 * Internal Object for deserializing.
 */
@SerializableType("Projects")
public class ProjectListV10 {
    /**
     * The list is read from the attribute named data.
     */
    @Attribute("data")
    public List<PublishedProject> projects;
}
