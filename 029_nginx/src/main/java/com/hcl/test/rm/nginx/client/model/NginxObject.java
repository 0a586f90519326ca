/*
 * Holds the general information about nginx as Jackson reads it from JSON. Each private field is
 * bound to its key by @JsonProperty and stays null when that key is absent.
 */
package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * General information about nginx. A member whose key is absent from the JSON stays null.
 */
public class NginxObject {
  @JsonProperty("version")
  private String version = null;

  @JsonProperty("build")
  private String build = null;

  @JsonProperty("address")
  private String address = null;

  @JsonProperty("generation")
  private Long generation = null;

  /**
   * Kept as the raw JSON string; no date parsing happens here.
   */
  @JsonProperty("load_timestamp")
  private String loadTimestamp = null;

  public String getVersion() {
    return version;
  }

  public String getBuild() {
    return build;
  }

  public String getAddress() {
    return address;
  }

  public Long getGeneration() {
    return generation;
  }

  public String getLoadTimestamp() {
    return loadTimestamp;
  }
}
