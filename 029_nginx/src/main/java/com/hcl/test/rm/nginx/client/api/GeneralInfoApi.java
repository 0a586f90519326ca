package com.hcl.test.rm.nginx.client.api;

import com.hcl.test.rm.extension.source.http.client.ApiClient;
import com.hcl.test.rm.nginx.client.model.NginxObject;

import org.springframework.web.client.RestClientException;

/**
 * Return status of the nginx running instance, read below the base path of the client.
 */
public class GeneralInfoApi {
  private ApiClient apiClient;

  public GeneralInfoApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  /**
   * GET /nginx
   * @param fields limits the fields of the answer; null for all of them
   */
  public NginxObject getNginx(String fields) throws RestClientException {
    return apiClient.invokeAPI("/nginx", null, apiClient.parameterToMultiValueMap("fields", fields), NginxObject.class);
  }
}
