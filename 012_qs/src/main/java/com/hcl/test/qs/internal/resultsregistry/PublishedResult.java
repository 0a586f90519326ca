/*
 * Represents one published result decoded from the payload, with its fields read through
 * IPublishedResult. The nested PublishedTest is flattened into separate test name, id and type
 * getters, and the raw start time is turned into a Date.
 */
package com.hcl.test.qs.internal.resultsregistry;

import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IPublishedReport;
import com.hcl.test.qs.resultsregistry.IPublishedResult;
import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.hcl.test.qs.resultsregistry.ResultVerdict;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Internal Object for deserializing.
 */
@SerializableType
public class PublishedResult implements IPublishedResult {
    @Attribute
    public String id;
    @Attribute
    public PublishedProject project;
    @Attribute
    public String name;
    @Attribute
    public List<String> tags;
    @Attribute
    public PublishedTest test;
    /**
     * Milliseconds since the epoch, as getStartDate passes it straight to the Date constructor.
     */
    @Attribute
    public long startDate;
    @Attribute
    public long duration;
    @Attribute
    public ResultVerdict verdict;
    @Attribute
    public ResultStatus status;
    @Attribute
    public List<PublishedReport> reports;


    @Override
    public String getId() {
        return id;
    }

    @Override
    public IPublishedProject getProject() {
        return project;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Reads from the nested test, so this getter and the next two throw NullPointerException when
     * test is null.
     */
    @Override
    public String getTestName() {
        return test.name;
    }

    @Override
    public String getTestId() {
        return test.id;
    }

    @Override
    public String getTestType() {
        return test.type;
    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    /**
     * A new Date is built on each call, so changing the returned object leaves startDate
     * untouched.
     */
    @Override
    public Date getStartDate() {
        return new Date(startDate);
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public ResultVerdict getVerdict() {
        return verdict;
    }

    @Override
    public ResultStatus getStatus() {
        return status;
    }

    /**
     * Wraps reports in a read-only view typed as a list of the interface; a null reports field
     * makes this throw NullPointerException.
     */
    @Override
    public List<IPublishedReport> getReports() {
        return Collections.unmodifiableList(reports);
    }
}
