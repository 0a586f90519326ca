package com.hcl.test.rm.extension.source.http.client.auth;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

/**
 * Represents an authentication to be applied to the request
 */
public interface Authentication {
    /**
     * Apply authentication settings to header; and query params
     *
     * @param queryParams The query parameters for the request
     * @param headers The header parameters for the request
     */
    void applyToParams(MultiValueMap<String, String> queryParams, HttpHeaders headers);
}
