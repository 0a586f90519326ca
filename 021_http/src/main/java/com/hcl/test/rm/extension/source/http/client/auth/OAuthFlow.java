/*
 * Lists four OAuth flow kinds as lower-camel-case constants.
 */
package com.hcl.test.rm.extension.source.http.client.auth;

public enum OAuthFlow {
    accessCode, implicit, password, application
}
