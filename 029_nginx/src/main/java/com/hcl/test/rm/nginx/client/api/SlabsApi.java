package com.hcl.test.rm.nginx.client.api;

import com.hcl.test.rm.extension.source.http.client.ApiClient;
import com.hcl.test.rm.nginx.client.model.NginxSlabZone;
import com.hcl.test.rm.nginx.client.model.NginxSlabZoneMap;

import java.util.Collections;

import org.springframework.web.client.RestClientException;

/**
 * Return the status of the slabs of the shared memory zones, read below the base path of the client.
 */
public class SlabsApi {
  private ApiClient apiClient;

  public SlabsApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  /**
   * GET /slabs
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxSlabZoneMap getSlabs(String fields) throws RestClientException {
    return apiClient.invokeAPI("/slabs", null, apiClient.parameterToMultiValueMap("fields", fields), NginxSlabZoneMap.class);
  }

  /**
   * GET /slabs/{slabZoneName}
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxSlabZone getSlabZone(String slabZoneName, String fields) throws RestClientException {
    return apiClient.invokeAPI("/slabs/{slabZoneName}", Collections.singletonMap("slabZoneName", slabZoneName), apiClient.parameterToMultiValueMap("fields", fields), NginxSlabZone.class);
  }
}
