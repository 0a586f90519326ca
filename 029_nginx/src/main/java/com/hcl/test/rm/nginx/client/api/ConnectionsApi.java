package com.hcl.test.rm.nginx.client.api;

import com.hcl.test.rm.extension.source.http.client.ApiClient;
import com.hcl.test.rm.nginx.client.model.NginxConnections;

import org.springframework.web.client.RestClientException;

/**
 * Return the client connections statistics, read below the base path of the client.
 */
public class ConnectionsApi {
  private ApiClient apiClient;

  public ConnectionsApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  /**
   * GET /connections
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxConnections getConnections(String fields) throws RestClientException {
    return apiClient.invokeAPI("/connections", null, apiClient.parameterToMultiValueMap("fields", fields), NginxConnections.class);
  }
}
