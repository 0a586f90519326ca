package com.hcl.test.rm.nginx.client.api;

import com.hcl.test.rm.extension.source.http.client.ApiClient;
import com.hcl.test.rm.nginx.client.model.NginxHTTPUpstream;
import com.hcl.test.rm.nginx.client.model.NginxHTTPUpstreamMap;

import java.util.Collections;

import org.springframework.web.client.RestClientException;

/**
 * Return the status of the HTTP upstream server groups, read below the base path of the client.
 */
public class HttpUpstreamsApi {
  private ApiClient apiClient;

  public HttpUpstreamsApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  /**
   * GET /http/upstreams
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxHTTPUpstreamMap getHttpUpstreams(String fields) throws RestClientException {
    return apiClient.invokeAPI("/http/upstreams", null, apiClient.parameterToMultiValueMap("fields", fields), NginxHTTPUpstreamMap.class);
  }

  /**
   * GET /http/upstreams/{httpUpstreamName}
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxHTTPUpstream getHttpUpstreamName(String httpUpstreamName, String fields) throws RestClientException {
    return apiClient.invokeAPI("/http/upstreams/{httpUpstreamName}", Collections.singletonMap("httpUpstreamName", httpUpstreamName), apiClient.parameterToMultiValueMap("fields", fields), NginxHTTPUpstream.class);
  }
}
