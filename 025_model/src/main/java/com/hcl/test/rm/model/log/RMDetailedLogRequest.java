package com.hcl.test.rm.model.log;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collections;
import java.util.List;

/**
 * Adds the fields the service fills in for a log request. The POST fields stay private in
 * RMLogRequest and are reached here only through its getters.
 */
@Schema(description = "Details of the log request as understood by the service, "
                + "in addition to the inherited data provided on POST")
public class RMDetailedLogRequest extends RMLogRequest {
    /** The unique id of the request, useful to DELETE it */
    @Schema(description = "The unique id of the request, useful to DELETE it")
    private String id;
    /** The projectId or spaceId in which the request was made */
    @Schema(description = "The projectId or spaceId in which the request was made")
    private String contextId;
    /** True if the contextId denotes a spaceId, false otherwise */
    @Schema(description = "True if the contextId denotes a spaceId, false otherwise")
    private boolean spaceContext;
    /** The spaceId the projectId is in, not set in case of a space context, like when spaceContext is true */
    @Schema(description = "The spaceId the projectId is in, not set in case of a space context, like when "
                    + "spaceContext is true")
    private String outerSpaceId;
    /** The ids of the matching resource monitoring sources, might be empty if none match */
    @Schema(description = "The ids of the matching resource monitoring sources, "
                    + "might be empty if none match")
    private List<String> matchingSourceIds = Collections.emptyList();

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the contextId
     */
    public String getContextId() {
        return contextId;
    }

    /**
     * @param contextId the contextId to set
     */
    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    /**
     * @return the spaceContext
     */
    public boolean isSpaceContext() {
        return spaceContext;
    }

    /**
     * @param spaceContext the spaceContext to set
     */
    public void setSpaceContext(boolean spaceContext) {
        this.spaceContext = spaceContext;
    }

    /**
     * @return the outerSpaceId
     */
    public String getOuterSpaceId() {
        return outerSpaceId;
    }

    /**
     * @param outerSpaceId the outerSpaceId to set
     */
    public void setOuterSpaceId(String outerSpaceId) {
        this.outerSpaceId = outerSpaceId;
    }

    /**
     * @return the matchingSourceIds, potentially empty, never null
     */
    public List<String> getMatchingSourceIds() {
        // Callers cannot add to or remove from the list through the returned value.
        return Collections.unmodifiableList(matchingSourceIds);
    }

    /**
     * @param matchingSourceIds the matchingSourceIds to set
     */
    public void setMatchingSourceIds(List<String> matchingSourceIds) {
        // Collections.unmodifiableList throws NullPointerException on a null argument, so the
        // field never becomes null and the getter's never-null promise holds. Pass an empty list
        // when no source matches.
        this.matchingSourceIds = Collections.unmodifiableList(matchingSourceIds);
    }

    @Override
    public String toString() {
        // The inherited fields are private to RMLogRequest, so they are read through getters
        // instead of calling super.toString(). This keeps one bracketed rendering rather than a
        // nested one.
        final StringBuilder builder = new StringBuilder("RMDetailedLogRequest [id=");
        builder.append(id);
        builder.append(", contextId=");
        builder.append(contextId);
        builder.append(", spaceContext=");
        builder.append(spaceContext);
        builder.append(", outerSpaceId=");
        builder.append(outerSpaceId);
        builder.append(", matchingSourceIds=");
        builder.append(matchingSourceIds);
        builder.append(", getRequesterNature()=");
        builder.append(getRequesterNature());
        builder.append(", getRequesterId()=");
        builder.append(getRequesterId());
        builder.append(", getSourceSelector()=");
        builder.append(getSourceSelector());
        builder.append(", getSamplingPeriodSeconds()=");
        builder.append(getSamplingPeriodSeconds());
        builder.append(", getSamplingStartTimestampSeconds()=");
        builder.append(getSamplingStartTimestampSeconds());
        builder.append("]");
        return builder.toString();
    }
}
