/*
 * Holds the name, id and type of the test nested in a published result; PublishedResult exposes
 * them only through getTestName, getTestId and getTestType.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * Internal Object for deserializing.
 */
@SerializableType
public class PublishedTest {
    @Attribute
    public String name;
    @Attribute
    public String id;
    @Attribute
    public String type;
}
