package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Health checks of a stream upstream server. A member whose key is absent from the JSON stays null.
 */
public class NginxStreamUpstreamPeerHealthChecks {
  @JsonProperty("checks")
  private Long checks = null;

  @JsonProperty("fails")
  private Long fails = null;

  @JsonProperty("unhealthy")
  private Long unhealthy = null;

  public Long getChecks() {
    return checks;
  }

  public Long getFails() {
    return fails;
  }

  public Long getUnhealthy() {
    return unhealthy;
  }
}
