package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Memory pages of a shared memory zone. A member whose key is absent from the JSON stays null.
 */
public class NginxSlabZonePages {
  @JsonProperty("used")
  private Long used = null;

  @JsonProperty("free")
  private Long free = null;

  public Long getUsed() {
    return used;
  }

  public Long getFree() {
    return free;
  }
}
