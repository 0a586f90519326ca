package com.hcl.test.rm.nginx.client.api;

import com.hcl.test.rm.extension.source.http.client.ApiClient;
import com.hcl.test.rm.nginx.client.model.NginxStreamServerZone;
import com.hcl.test.rm.nginx.client.model.NginxStreamServerZonesMap;

import java.util.Collections;

import org.springframework.web.client.RestClientException;

/**
 * Return the status of the stream server zones, read below the base path of the client.
 */
public class StreamServerZonesApi {
  private ApiClient apiClient;

  public StreamServerZonesApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  /**
   * GET /stream/server_zones
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxStreamServerZonesMap getStreamServerZones(String fields) throws RestClientException {
    return apiClient.invokeAPI("/stream/server_zones", null, apiClient.parameterToMultiValueMap("fields", fields), NginxStreamServerZonesMap.class);
  }

  /**
   * GET /stream/server_zones/{streamServerZoneName}
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxStreamServerZone getStreamServerZone(String streamServerZoneName, String fields) throws RestClientException {
    return apiClient.invokeAPI("/stream/server_zones/{streamServerZoneName}", Collections.singletonMap("streamServerZoneName", streamServerZoneName), apiClient.parameterToMultiValueMap("fields", fields), NginxStreamServerZone.class);
  }
}
