package com.hcl.test.rm.nginx.client.model;

import java.util.HashMap;

/**
 * The HTTP upstream groups, by name.
 */
public class NginxHTTPUpstreamMap extends HashMap<String, NginxHTTPUpstream> {
  private static final long serialVersionUID = 1L;
}
