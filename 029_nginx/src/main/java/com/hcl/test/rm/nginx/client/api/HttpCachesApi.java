package com.hcl.test.rm.nginx.client.api;

import com.hcl.test.rm.extension.source.http.client.ApiClient;
import com.hcl.test.rm.nginx.client.model.NginxHTTPCache;
import com.hcl.test.rm.nginx.client.model.NginxHTTPCachesMap;

import java.util.Collections;

import org.springframework.web.client.RestClientException;

/**
 * Return the status of the HTTP caches, read below the base path of the client.
 */
public class HttpCachesApi {
  private ApiClient apiClient;

  public HttpCachesApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  /**
   * GET /http/caches
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxHTTPCachesMap getHttpCaches(String fields) throws RestClientException {
    return apiClient.invokeAPI("/http/caches", null, apiClient.parameterToMultiValueMap("fields", fields), NginxHTTPCachesMap.class);
  }

  /**
   * GET /http/caches/{httpCacheZoneName}
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxHTTPCache getHttpCacheZone(String httpCacheZoneName, String fields) throws RestClientException {
    return apiClient.invokeAPI("/http/caches/{httpCacheZoneName}", Collections.singletonMap("httpCacheZoneName", httpCacheZoneName), apiClient.parameterToMultiValueMap("fields", fields), NginxHTTPCache.class);
  }
}
