/*
 * Holds one server of a stream upstream group as Jackson reads it from JSON, as one element of
 * NginxStreamUpstreamPeerMap. @JsonProperty binds each private field to its key, and nothing in
 * the class writes the fields, so deserialization alone fills them. A key absent from the answer
 * leaves its field null.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Status of one server of a stream upstream group. A member whose key is absent from the JSON stays null.
 */
public class NginxStreamUpstreamPeer {
  @JsonProperty("name")
  private String name = null;

  @JsonProperty("active")
  private Long active = null;

  @JsonProperty("connections")
  private Long connections = null;

  /**
   * Snake_case keys such as connect_time and first_byte_time reach their camelCase fields only
   * through these annotation strings.
   */
  @JsonProperty("connect_time")
  private Long connectTime = null;

  @JsonProperty("first_byte_time")
  private Long firstByteTime = null;

  @JsonProperty("response_time")
  private Long responseTime = null;

  @JsonProperty("sent")
  private Long sent = null;

  @JsonProperty("received")
  private Long received = null;

  @JsonProperty("fails")
  private Long fails = null;

  @JsonProperty("unavail")
  private Long unavail = null;

  @JsonProperty("health_checks")
  private NginxStreamUpstreamPeerHealthChecks healthChecks = null;

  @JsonProperty("downtime")
  private Long downtime = null;

  /**
   * Each getter returns the field as read, null included; nothing is defaulted or computed.
   */
  public String getName() {
    return name;
  }

  public Long getActive() {
    return active;
  }

  public Long getConnections() {
    return connections;
  }

  public Long getConnectTime() {
    return connectTime;
  }

  public Long getFirstByteTime() {
    return firstByteTime;
  }

  public Long getResponseTime() {
    return responseTime;
  }

  public Long getSent() {
    return sent;
  }

  public Long getReceived() {
    return received;
  }

  public Long getFails() {
    return fails;
  }

  public Long getUnavail() {
    return unavail;
  }

  public NginxStreamUpstreamPeerHealthChecks getHealthChecks() {
    return healthChecks;
  }

  public Long getDowntime() {
    return downtime;
  }
}
