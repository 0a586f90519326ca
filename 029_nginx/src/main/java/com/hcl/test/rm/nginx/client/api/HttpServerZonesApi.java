package com.hcl.test.rm.nginx.client.api;

import com.hcl.test.rm.extension.source.http.client.ApiClient;
import com.hcl.test.rm.nginx.client.model.NginxHTTPServerZone;
import com.hcl.test.rm.nginx.client.model.NginxHTTPServerZonesMap;

import java.util.Collections;

import org.springframework.web.client.RestClientException;

/**
 * Return the status of the HTTP server zones, read below the base path of the client.
 */
public class HttpServerZonesApi {
  private ApiClient apiClient;

  public HttpServerZonesApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  /**
   * GET /http/server_zones
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxHTTPServerZonesMap getHttpServerZones(String fields) throws RestClientException {
    return apiClient.invokeAPI("/http/server_zones", null, apiClient.parameterToMultiValueMap("fields", fields), NginxHTTPServerZonesMap.class);
  }

  /**
   * GET /http/server_zones/{httpServerZoneName}
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxHTTPServerZone getHttpServerZone(String httpServerZoneName, String fields) throws RestClientException {
    return apiClient.invokeAPI("/http/server_zones/{httpServerZoneName}", Collections.singletonMap("httpServerZoneName", httpServerZoneName), apiClient.parameterToMultiValueMap("fields", fields), NginxHTTPServerZone.class);
  }
}
