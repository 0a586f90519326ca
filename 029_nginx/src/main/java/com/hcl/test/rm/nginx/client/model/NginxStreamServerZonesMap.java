package com.hcl.test.rm.nginx.client.model;

import java.util.HashMap;

/**
 * The stream server zones, by name.
 */
public class NginxStreamServerZonesMap extends HashMap<String, NginxStreamServerZone> {
  private static final long serialVersionUID = 1L;
}
