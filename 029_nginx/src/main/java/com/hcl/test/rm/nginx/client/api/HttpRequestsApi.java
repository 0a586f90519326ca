package com.hcl.test.rm.nginx.client.api;

import com.hcl.test.rm.extension.source.http.client.ApiClient;
import com.hcl.test.rm.nginx.client.model.NginxHTTPRequests;

import org.springframework.web.client.RestClientException;

/**
 * Return the HTTP requests statistics, read below the base path of the client.
 */
public class HttpRequestsApi {
  private ApiClient apiClient;

  public HttpRequestsApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  /**
   * GET /http/requests
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxHTTPRequests getHttpRequests(String fields) throws RestClientException {
    return apiClient.invokeAPI("/http/requests", null, apiClient.parameterToMultiValueMap("fields", fields), NginxHTTPRequests.class);
  }
}
