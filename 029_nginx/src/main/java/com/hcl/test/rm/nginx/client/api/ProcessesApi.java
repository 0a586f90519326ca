package com.hcl.test.rm.nginx.client.api;

import com.hcl.test.rm.extension.source.http.client.ApiClient;
import com.hcl.test.rm.nginx.client.model.NginxProcesses;

import org.springframework.web.client.RestClientException;

/**
 * Return the number of abnormally terminated and respawned child processes, read below the base path of the client.
 */
public class ProcessesApi {
  private ApiClient apiClient;

  public ProcessesApi(ApiClient apiClient) {
    this.apiClient = apiClient;
  }

  /**
   * GET /processes
   */
  public NginxProcesses getProcesses() throws RestClientException {
    return apiClient.invokeAPI("/processes", null, null, NginxProcesses.class);
  }
}
