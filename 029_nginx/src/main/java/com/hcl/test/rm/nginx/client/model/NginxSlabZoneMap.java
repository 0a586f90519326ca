package com.hcl.test.rm.nginx.client.model;

import java.util.HashMap;

/**
 * The slab zones, by name of their shared memory zone.
 */
public class NginxSlabZoneMap extends HashMap<String, NginxSlabZone> {
  private static final long serialVersionUID = 1L;
}
