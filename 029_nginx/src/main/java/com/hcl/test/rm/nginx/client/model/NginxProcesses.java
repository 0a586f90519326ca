package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Child processes of nginx. A member whose key is absent from the JSON stays null.
 */
public class NginxProcesses {
  @JsonProperty("respawned")
  private Long respawned = null;

  public Long getRespawned() {
    return respawned;
  }
}
