package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Expired and revalidated responses read from the cache. A member whose key is absent from the JSON stays null.
 */
public class NginxHTTPCacheRevalidated {
  @JsonProperty("responses")
  private Long responses = null;

  @JsonProperty("bytes")
  private Long bytes = null;

  public Long getResponses() {
    return responses;
  }

  public Long getBytes() {
    return bytes;
  }
}
