/*
 * Holds observations over a time span for one source: the span's bounds in epoch milliseconds and,
 * for each observable data id, a SerieHolder carrying an error message, a map of timestamped value
 * collections, or both. The data map starts empty and has no setter, and getData returns it live,
 * so entries are added by putting into that map. LinkedHashMap keeps the entries in insertion
 * order. TimestampedValue can shift its own timestamp by a clock offset.
 */
package com.hcl.test.rm.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class RMObservationRange
{
  // ////////////////////////////////////////////////////////////////////////
  // //////////////////////////// INSTANCE VARIABLES //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  @Schema(required = true, description = "The id of the source this observation set is related to")
  private String sourceId;

  /**
   * Defaults to 0 until set, and nothing here checks that it is at most latestTimestamp or that it
   * matches the stored values.
   */
  @Schema(required = true, description = "The timestamp of the earliest measure in milliseconds since Unix Epoch; " + "the reference clock is the one of the host running the Service")
  private long earliestTimestamp;

  @Schema(required = true, description = "The timestamp of the latest measure in milliseconds since Unix Epoch; " + "the reference clock is the one of the host running the Service")
  private long latestTimestamp;

  public static class TimestampedValue
  {
    @Schema(required = true, description = "The timestamp of the measure in milliseconds since Unix Epoch; " + "the reference clock is the one of the host running the Service")
    private long timestamp;

    @Schema(required = true, description = "A Double for the value")
    private double value;

    public void setTimestamp(long timestamp)
    {
      this.timestamp = timestamp;
    }

    public long getTimestamp()
    {
      return this.timestamp;
    }

    public void setValue(double value)
    {
      this.value = value;
    }

    public double getValue()
    {
      return this.value;
    }

    /**
     * Adds the skew in place: a timestamp of 1000 with skew -250 becomes 750, and calling it twice
     * applies the skew twice.
     */
    public void updateTimestamp(long clockSkew)
    {
      this.timestamp += clockSkew;
    }
  }

  /**
   * NON_NULL drops whichever field is null, so a holder built from a message has no serie in JSON
   * and one built from a serie has no errorMessage. The no-argument constructor lets Jackson
   * create an instance.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public static class SerieHolder
  {
    private String errorMessage;

    /**
     * Stored as passed, not copied, so later changes to the caller's map show here.
     */
    private Map<String, Collection<TimestampedValue>> serie;

    public SerieHolder()
    {
    }

    public SerieHolder(String errorMessage)
    {
      setErrorMessage(errorMessage);
    }

    public SerieHolder(Map<String, Collection<TimestampedValue>> serie)
    {
      setSerie(serie);
    }

    public void setErrorMessage(String errorMessage)
    {
      this.errorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
      return this.errorMessage;
    }

    public void setSerie(Map<String, Collection<TimestampedValue>> serie)
    {
      this.serie = serie;
    }

    public Map<String, Collection<TimestampedValue>> getSerie()
    {
      return this.serie;
    }
  }

  @Schema(required = true, type = "object", description = "A map whose keys are ObservableData ids and values are "
    + "a map of TimestampedValue or a String in case of error")
  private Map<String, SerieHolder> data = new LinkedHashMap<>();

  // ////////////////////////////////////////////////////////////////////////
  // /////////////////////// GETTERS AND SETTERS //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  void setSourceId(String sourceId)
  {
    this.sourceId = sourceId;
  }

  public String getSourceId()
  {
    return this.sourceId;
  }

  public void setEarliestTimestamp(long earliestTimestamp)
  {
    this.earliestTimestamp = earliestTimestamp;
  }

  public long getEarliestTimestamp()
  {
    return this.earliestTimestamp;
  }

  public void setLatestTimestamp(long latestTimestamp)
  {
    this.latestTimestamp = latestTimestamp;
  }

  public long getLatestTimestamp()
  {
    return this.latestTimestamp;
  }

  /**
   * The returned map is the field itself, not a view or a copy.
   */
  public Map<String, SerieHolder> getData()
  {
    return this.data;
  }

}
