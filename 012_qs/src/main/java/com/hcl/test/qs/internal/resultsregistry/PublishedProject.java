/*
 * Carries one project's name and id as decoded from the payload and exposes them through
 * IPublishedProject; it is also the element type of both project lists and the type of
 * PublishedResult's project.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * Internal Object for deserializing.
 */
@SerializableType
public class PublishedProject implements IPublishedProject {

    @Attribute
    public String name;
    @Attribute
    public String id;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getId() {
        return id;
    }
}
