package com.hcl.test.qs.internal.security;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * Json payload used to log into a Sunrise server.
 * 
 *
 */
@SerializableType
public class SunriseUserLogin {
	
	/**
	 * The user name. 
	 */
	@Attribute
	public String name;
	
	/**
	 * The user password.
	 */
	@Attribute
	public String password;
	
	/**
	 * This field is serialized under the key "refresh_token". The other two fields use their own
	 * names.
	 */
	@Attribute ("refresh_token")
	public String refreshToken;
}
