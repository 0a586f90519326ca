/*
 * Carries one report entry of a published result, its name, link and content type, and exposes
 * these read-only through IPublishedReport.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.qs.resultsregistry.IPublishedReport;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * Internal Object for deserializing.
 */
@SerializableType
public class PublishedReport implements IPublishedReport {

    @Attribute
    public String name;
    @Attribute
    public String href;
    /**
     * The payload key is content-type, which is not a valid Java identifier, so the key is named
     * here explicitly.
     */
    @Attribute(value = "content-type")
    public String contentType;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getHRef() {
        return href;
    }

    @Override
    public String getContentType() {
        return contentType;
    }
}
