package com.hcl.test.rm.nginx.client.api;

import com.hcl.test.rm.extension.source.http.client.ApiClient;
import com.hcl.test.rm.nginx.client.model.NginxSSLObject;

import org.springframework.web.client.RestClientException;

/**
 * Return the SSL statistics, read below the base path of the client.
 */
public class SslApi {
  private ApiClient apiClient;

  public SslApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  /**
   * GET /ssl
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxSSLObject getSsl(String fields) throws RestClientException {
    return apiClient.invokeAPI("/ssl", null, apiClient.parameterToMultiValueMap("fields", fields), NginxSSLObject.class);
  }
}
