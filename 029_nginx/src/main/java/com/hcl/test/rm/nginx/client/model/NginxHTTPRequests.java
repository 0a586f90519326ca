package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * HTTP requests statistics. A member whose key is absent from the JSON stays null.
 */
public class NginxHTTPRequests {
  @JsonProperty("total")
  private Long total = null;

  @JsonProperty("current")
  private Long current = null;

  public Long getTotal() {
    return total;
  }

  public Long getCurrent() {
    return current;
  }
}
