package com.hcl.test.rm.nginx.client.model;

import java.util.HashMap;

/**
 * The HTTP server zones, by name.
 */
public class NginxHTTPServerZonesMap extends HashMap<String, NginxHTTPServerZone> {
  private static final long serialVersionUID = 1L;
}
