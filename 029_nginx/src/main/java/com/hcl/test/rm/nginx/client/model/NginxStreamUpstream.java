package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Status of one stream upstream group. A member whose key is absent from the JSON stays null.
 */
public class NginxStreamUpstream {
  @JsonProperty("peers")
  private NginxStreamUpstreamPeerMap peers = null;

  @JsonProperty("zombies")
  private Long zombies = null;

  public NginxStreamUpstreamPeerMap getPeers() {
    return peers;
  }

  public Long getZombies() {
    return zombies;
  }
}
