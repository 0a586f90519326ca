package com.hcl.test.qs.internal.security;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * The schema of the token response that comes from the keycloak
 *
 */
@SerializableType
public class KeycloakTokenResponse {

	/**
	 * The JSON entry denoting the access token
	 */
	@Attribute("access_token")
	public String accessToken;
}
