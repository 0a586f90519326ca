/*
 * Holds published projects decoded from a Projects payload, the same type name that ProjectListV10
 * maps.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.util.List;

/**
 * Internal Object for deserializing.
 */
@SerializableType("Projects")
public class ProjectListV9 {
    /**
     * No attribute name is given here, while ProjectListV10 names its list data.
     */
    @Attribute
    public List<PublishedProject> projects;
}
