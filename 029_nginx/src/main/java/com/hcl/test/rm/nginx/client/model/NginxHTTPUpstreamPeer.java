/*
 * Holds one server of an HTTP upstream group as Jackson reads it from JSON;
 * NginxHTTPUpstreamPeerMap keeps these in the order of the JSON array. @JsonProperty binds each
 * private field to its key, and nothing in the class writes the fields, so deserialization alone
 * fills them.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Status of one server of an HTTP upstream group. A member whose key is absent from the JSON stays null.
 */
public class NginxHTTPUpstreamPeer {
  @JsonProperty("name")
  private String name = null;

  @JsonProperty("active")
  private Long active = null;

  @JsonProperty("requests")
  private Long requests = null;

  /**
   * Nested objects such as this one stay null when their key is absent.
   */
  @JsonProperty("responses")
  private NginxHTTPUpstreamPeerResponses responses = null;

  @JsonProperty("sent")
  private Long sent = null;

  @JsonProperty("received")
  private Long received = null;

  @JsonProperty("fails")
  private Long fails = null;

  @JsonProperty("unavail")
  private Long unavail = null;

  /**
   * The key is snake_case, so only this annotation string maps it to the camelCase field. Renaming
   * the field keeps the binding; changing the string breaks it.
   */
  @JsonProperty("health_checks")
  private NginxHTTPUpstreamPeerHealthChecks healthChecks = null;

  @JsonProperty("downtime")
  private Long downtime = null;

  @JsonProperty("header_time")
  private Long headerTime = null;

  @JsonProperty("response_time")
  private Long responseTime = null;

  public String getName() {
    return name;
  }

  public Long getActive() {
    return active;
  }

  public Long getRequests() {
    return requests;
  }

  public NginxHTTPUpstreamPeerResponses getResponses() {
    return responses;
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

  public NginxHTTPUpstreamPeerHealthChecks getHealthChecks() {
    return healthChecks;
  }

  public Long getDowntime() {
    return downtime;
  }

  public Long getHeaderTime() {
    return headerTime;
  }

  public Long getResponseTime() {
    return responseTime;
  }
}
