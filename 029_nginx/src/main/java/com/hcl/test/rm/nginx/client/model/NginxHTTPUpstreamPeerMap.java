package com.hcl.test.rm.nginx.client.model;

import java.util.ArrayList;

/**
 * The servers of an HTTP upstream group, in the order of the JSON array.
 */
public class NginxHTTPUpstreamPeerMap extends ArrayList<NginxHTTPUpstreamPeer> {
  private static final long serialVersionUID = 1L;
}
