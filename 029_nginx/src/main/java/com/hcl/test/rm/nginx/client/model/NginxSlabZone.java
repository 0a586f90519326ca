package com.hcl.test.rm.nginx.client.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Status of the slab allocator of one shared memory zone. A member whose key is absent from the JSON stays null.
 */
public class NginxSlabZone {
  @JsonProperty("pages")
  private NginxSlabZonePages pages = null;

  @JsonProperty("slots")
  private Map<String, NginxSlabZoneSlot> slots = null;

  public NginxSlabZonePages getPages() {
    return pages;
  }

  public Map<String, NginxSlabZoneSlot> getSlots() {
    return slots;
  }
}
