/*
 * Holds one stream server zone read by Jackson from JSON. It has the same layout as the HTTP
 * server zone, with connections and sessions in place of requests and responses.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Status of one stream server zone. A member whose key is absent from the JSON stays null.
 */
public class NginxStreamServerZone {
  @JsonProperty("processing")
  private Long processing = null;

  @JsonProperty("connections")
  private Long connections = null;

  /**
   * Nested object; null when the key is absent, so check it before reading its members.
   */
  @JsonProperty("sessions")
  private NginxStreamServerZoneSessions sessions = null;

  @JsonProperty("discarded")
  private Long discarded = null;

  @JsonProperty("received")
  private Long received = null;

  @JsonProperty("sent")
  private Long sent = null;

  public Long getProcessing() {
    return processing;
  }

  public Long getConnections() {
    return connections;
  }

  public NginxStreamServerZoneSessions getSessions() {
    return sessions;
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
