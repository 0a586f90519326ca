package com.hcl.test.rm.nginx.client.model;

import java.util.ArrayList;

/**
 * The servers of a stream upstream group, in the order of the JSON array.
 */
public class NginxStreamUpstreamPeerMap extends ArrayList<NginxStreamUpstreamPeer> {
  private static final long serialVersionUID = 1L;
}
