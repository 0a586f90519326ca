package com.hcl.test.rm.nginx.client.model;

import java.util.HashMap;

/**
 * The stream upstream groups, by name.
 */
public class NginxStreamUpstreamMap extends HashMap<String, NginxStreamUpstream> {
  private static final long serialVersionUID = 1L;
}
