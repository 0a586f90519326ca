/*
 * Snapshot of one source at one timestamp, where each observable data id maps to a Double value, a
 * String error message, or a map of named Doubles for a multi-value metric. All three
 * package-private add methods put into the same map. A later call for an id therefore replaces the
 * earlier entry whatever its kind, while the LinkedHashMap keeps that id at its first position.
 */
package com.hcl.test.rm.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.LinkedHashMap;
import java.util.Map;

public class RMObservationSet
{
  //////////////////////////////////////////////////////////////////////////
  //////////////////////////// INSTANCE VARIABLES //////////////////////////
  //////////////////////////////////////////////////////////////////////////

  @Schema(required = true, description = "The id of the source this observation set is related to")
  private String                      sourceId;

  @Schema(required = true, description = "The timestamp of the measure in milliseconds since Unix Epoch; "
                                          + "the reference clock is the one of the host running the Service")
  private long                        timestamp;

  @Schema(required = true, type = "object", description = "A map whose keys are ObservableData ids and values are "
                                          + "Double or String or even maps for the unique value or the error message "
                                          + "or a multi-value metric respectively")
  private Map<String, Object> datas = new LinkedHashMap<>();

  //////////////////////////////////////////////////////////////////////////
  /////////////////////// GETTERS AND SETTERS //////////////////////////
  //////////////////////////////////////////////////////////////////////////

  void setSourceId(String sourceId)
  {
    this.sourceId = sourceId;
  }

  public String getSourceId()
  {
    return this.sourceId;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  public long getTimestamp()
  {
    return this.timestamp;
  }

  /**
   * The primitive is boxed, so readers see a Double for a single value.
   */
  void addData(String id, double value)
  {
    this.datas.put(id, value);
  }
  
  /**
   * Stores the caller's map itself, not a copy.
   */
  void addMultiData(String id, Map<String, Double> values)
  {
    this.datas.put(id, values);
  }

  void addMessage(String id, String message)
  {
    this.datas.put(id, message);
  }

  /**
   * Live map of mixed value types, so readers must check the class of each value.
   */
  public Map<String, Object> getDatas()
  {
    return this.datas;
  }
}
