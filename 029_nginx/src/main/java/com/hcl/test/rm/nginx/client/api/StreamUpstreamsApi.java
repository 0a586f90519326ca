package com.hcl.test.rm.nginx.client.api;

import com.hcl.test.rm.extension.source.http.client.ApiClient;
import com.hcl.test.rm.nginx.client.model.NginxStreamUpstream;
import com.hcl.test.rm.nginx.client.model.NginxStreamUpstreamMap;

import java.util.Collections;

import org.springframework.web.client.RestClientException;

/**
 * Return the status of the stream upstream server groups, read below the base path of the client.
 */
public class StreamUpstreamsApi {
  private ApiClient apiClient;

  public StreamUpstreamsApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  /**
   * GET /stream/upstreams
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxStreamUpstreamMap getStreamUpstreams(String fields) throws RestClientException {
    return apiClient.invokeAPI("/stream/upstreams", null, apiClient.parameterToMultiValueMap("fields", fields), NginxStreamUpstreamMap.class);
  }

  /**
   * GET /stream/upstreams/{streamUpstreamName}
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxStreamUpstream getStreamUpstream(String streamUpstreamName, String fields) throws RestClientException {
    return apiClient.invokeAPI("/stream/upstreams/{streamUpstreamName}", Collections.singletonMap("streamUpstreamName", streamUpstreamName), apiClient.parameterToMultiValueMap("fields", fields), NginxStreamUpstream.class);
  }
}
