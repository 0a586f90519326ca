package com.hcl.test.rm.nginx.client.model;

import java.util.HashMap;

/**
 * The HTTP caches, by name.
 */
public class NginxHTTPCachesMap extends HashMap<String, NginxHTTPCache> {
  private static final long serialVersionUID = 1L;
}
