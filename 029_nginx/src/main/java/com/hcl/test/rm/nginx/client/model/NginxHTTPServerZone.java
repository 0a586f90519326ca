/*
 * Holds one HTTP server zone as Jackson reads it from JSON. @JsonProperty binds each private field
 * to its key, and nothing in the class writes the fields, so deserialization alone fills them.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Status of one HTTP server zone. A member whose key is absent from the JSON stays null.
 */
public class NginxHTTPServerZone {
  @JsonProperty("processing")
  private Long processing = null;

  @JsonProperty("requests")
  private Long requests = null;

  /**
   * Nested object, bound to its own type rather than flattened into this one.
   */
  @JsonProperty("responses")
  private NginxHTTPServerZoneResponses responses = null;

  @JsonProperty("discarded")
  private Long discarded = null;

  @JsonProperty("received")
  private Long received = null;

  @JsonProperty("sent")
  private Long sent = null;

  /**
   * Null, not zero, when the key was absent; unboxing it unchecked throws.
   */
  public Long getProcessing() {
    return processing;
  }

  public Long getRequests() {
    return requests;
  }

  public NginxHTTPServerZoneResponses getResponses() {
    return responses;
  }

  public Long getDiscarded() {
    return discarded;
  }

  public Long getReceived() {
    return received;
  }

  public Long getSent() {
    return sent;
  }
}
