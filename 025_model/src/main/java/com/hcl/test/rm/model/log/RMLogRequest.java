package com.hcl.test.rm.model.log;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Positive;
import javax.validation.constraints.PositiveOrZero;

/**
 * A selector reads "labels=a , b" or "sourceIds=i1,i2". A comma inside a label is written doubled,
 * as RMTagsTools encodes it.
 */
@Schema(description = "POST data for Resource Monitoring to start logging data to Cisterna")
public class RMLogRequest {
    /**
     * Known values for requesterNature. Each nature is a namespace, so the same requesterId under
     * two natures names two different requesters.
     */
    public static final String NATURE_TEST_RESULT = "test-result";
    public static final String NATURE_USER = "user";
    /**
     * Keys written before "=" in sourceSelector, choosing between selection by labels and
     * selection by ids.
     */
    public static final String LABELS = "labels";
    public static final String SOURCE_IDS = "sourceIds";

    /** Nature of the requester, creating a namespace for the requesterId like {@link #NATURE_TEST_RESULT} */
    @Schema(description = "Nature of the requester, creating a namespace for the requesterId")
    private String requesterNature;
    /** Id meaningful in the namespace of the requester's nature */
    @Schema(description = "Id meaningful in the namespace of the requester's nature ")
    private String requesterId;
    /** Selection of the sources that will be subject to the monitoring, main expression.
     * labels=x , y , z ,... -> multiple labels or | sourceIds=i1,i2,i3,... -> multiple ids */
    @Schema(description = "labels=x , y , z ,... | sourceIds=i1,i2,i3,...\nDouble meaningful commas in labels")
    @NotBlank
    private String sourceSelector;
    /** The sampling period in seconds, i.e. time between two samples */
    @Schema(description = "The sampling period in seconds, i.e. time between two samples")
    @Positive
    private int samplingPeriodSeconds;
    /** Set this to start later, 0 means now */
    @Schema(description = "Set this to start later, 0 means now")
    @PositiveOrZero
    private long samplingStartTimestampSeconds;

    /**
     * Default constructor.
     */
    public RMLogRequest() {
        // Leaves sourceSelector null and samplingPeriodSeconds 0. Both break @NotBlank and
        // @Positive until the setters fill them.
        super();
    }

    /**
     * Fields at once, sampling starting now.
     * @param requesterNature
     * @param requesterId
     * @param sourceSelector
     * @param samplingPeriodSeconds
     */
    public RMLogRequest(String requesterNature, String requesterId, @NotBlank String sourceSelector,
                    @Positive int samplingPeriodSeconds) {
        // A start timestamp of 0 means sampling begins at once.
        this(requesterNature, requesterId, sourceSelector, samplingPeriodSeconds, 0);
    }

    /**
     * All fields at once.
     * @param requesterNature
     * @param requesterId
     * @param sourceSelector
     * @param samplingPeriodSeconds
     * @param samplingStartTimestampSeconds
     */
    public RMLogRequest(String requesterNature, String requesterId, @NotBlank String sourceSelector,
                    @Positive int samplingPeriodSeconds, @PositiveOrZero long samplingStartTimestampSeconds) {
        // The constraint annotations are not checked here, and values are stored as given. Only a
        // bean validator run on the object enforces them.
        super();
        this.requesterNature = requesterNature;
        this.requesterId = requesterId;
        this.sourceSelector = sourceSelector;
        this.samplingPeriodSeconds = samplingPeriodSeconds;
        this.samplingStartTimestampSeconds = samplingStartTimestampSeconds;
    }

    /**
     * @return the requesterNature
     */
    public String getRequesterNature() {
        return requesterNature;
    }

    /**
     * @param requesterNature the requesterNature to set
     */
    public void setRequesterNature(String requesterNature) {
        this.requesterNature = requesterNature;
    }

    /**
     * @return the requesterId
     */
    public String getRequesterId() {
        return requesterId;
    }

    /**
     * @param requesterId the requesterId to set
     */
    public void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }

    /**
     * @return the sourceSelector
     */
    public String getSourceSelector() {
        return sourceSelector;
    }

    /**
     * @param sourceSelector the sourceSelector to set
     */
    public void setSourceSelector(String sourceSelector) {
        this.sourceSelector = sourceSelector;
    }

    /**
     * @return the samplingPeriodSeconds
     */
    public int getSamplingPeriodSeconds() {
        return samplingPeriodSeconds;
    }

    /**
     * @param samplingPeriodSeconds the samplingPeriodSeconds to set
     */
    public void setSamplingPeriodSeconds(int samplingPeriodSeconds) {
        // No range check here; 0 or a negative value is kept until the object is validated against
        // @Positive.
        this.samplingPeriodSeconds = samplingPeriodSeconds;
    }

    /**
     * @return the samplingStartTimestampSeconds
     */
    public long getSamplingStartTimestampSeconds() {
        return samplingStartTimestampSeconds;
    }

    /**
     * @param samplingStartTimestampSeconds the samplingStartTimestampSeconds to set
     */
    public void setSamplingStartTimestampSeconds(long samplingStartTimestampSeconds) {
        // 0 requests an immediate start. A negative value is accepted here and only rejected by
        // @PositiveOrZero at validation.
        this.samplingStartTimestampSeconds = samplingStartTimestampSeconds;
    }

    /**
     * Covers only this class's fields; RMDetailedLogRequest renders them again through the
     * getters.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("RMLogRequest [requesterNature=");
        builder.append(requesterNature);
        builder.append(", requesterId=");
        builder.append(requesterId);
        builder.append(", sourceSelector=");
        builder.append(sourceSelector);
        builder.append(", samplingPeriodSeconds=");
        builder.append(samplingPeriodSeconds);
        builder.append(", samplingStartTimestampSeconds=");
        builder.append(samplingStartTimestampSeconds);
        builder.append("]");
        return builder.toString();
    }
}
